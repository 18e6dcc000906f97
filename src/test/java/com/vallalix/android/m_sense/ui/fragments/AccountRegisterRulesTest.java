/*
 * Hosts the registration fragment in a bare activity and drives it through its text fields and
 * submit button. The test reads the strength meter's description and bar visibility, the field
 * errors and the latest toast. The expected strings are the app's German resources, so a change to
 * those texts changes these tests.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.msense.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration: the strength meter rates the password, and a submit needs every field valid,
 * matching passwords and a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterRulesTest {
    private View view;

    @Before
    public void showRegistration() throws Exception {
        DataTestSupport.restartApp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views already exist for the lookup on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountRegisterFragment()).commitNow();
        // The window's root view is kept, so each later lookup searches the whole fragment layout.
        view = activity.findViewById(R.id.register_password).getRootView();
    }

    private EditText field(int id) {
        return (EditText) view.findViewById(id);
    }

    private String strengthFor(String password) {
        // Setting the text alone updates the meter, and the description is read straight
        // afterwards with no other event in between.
        field(R.id.register_password).setText(password);
        return ((TextView) view.findViewById(R.id.register_password_strength_description)).getText().toString();
    }

    @Test
    public void theMeterRatesThePasswordOnceItIsLongEnough() {
        // The bar stays hidden until a password is typed, and it shows even for a password rated
        // too short.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.register_password_strength_bar).getVisibility());
        assertEquals("Zu kurz", strengthFor("abc"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.register_password_strength_bar).getVisibility());
        assertEquals("Sehr schwach", strengthFor("123456"));
        assertEquals("Sehr stark", strengthFor("Kx9#vQ2!mZr7@Lp"));
    }

    @Test
    public void aSubmitNeedsValidFieldsMatchingPasswordsAndAConnection() {
        // The click goes to the ripple view inside the next button.
        View submit = view.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple);
        field(R.id.register_email).setText("anna@example.org");
        // Only the email is filled in, so the empty first name gets an error while the valid email
        // gets none.
        submit.performClick();
        assertNotNull(field(R.id.register_firstname).getError());
        assertNull(field(R.id.register_email).getError());

        field(R.id.register_firstname).setText("Anna");
        field(R.id.register_lastname).setText("Muster");
        field(R.id.register_password).setText("geheim123");
        field(R.id.register_password_confirmation).setText("geheim124");
        submit.performClick();
        assertEquals("Die Passwörter stimmen nicht überein.", ShadowToast.getTextOfLatestToast());

        field(R.id.register_password_confirmation).setText("geheim123");
        ConnectivityManager connectivity = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is removed only here. The earlier clicks were therefore stopped by
        // the field and password checks, and this one, with everything else valid, by the
        // connection check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("Keine Internetverbindung.", ShadowToast.getTextOfLatestToast());
    }
}
