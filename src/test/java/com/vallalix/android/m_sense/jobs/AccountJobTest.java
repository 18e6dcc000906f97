/*
 * Robolectric tests that drive the account screens opened from the main screen's drawer against
 * the replacement backend. The first test registers an account, logs out, fails and then passes a
 * login, edits the name, email and password, and deletes the account. The second test requests a
 * reset mail, opens the mailed link and sets a new password. Each test restarts the app and starts
 * the servers itself, and stop() shuts the servers down. The helpers read the top fragment of the
 * sub-screen container, type text, click and then idle, and wait for the toast that the server's
 * answer brings. Direct API logins check what the server has stored.
 */
package com.vallalix.android.m_sense.jobs;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.ApiUser;
import com.vallalix.android.m_sense.api.backend.AuthResponse;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.ui.fragments.AccountEditFragment;
import com.vallalix.android.m_sense.ui.fragments.AccountFragment;
import com.vallalix.android.m_sense.ui.fragments.LoggedInAccountFragment;
import com.vallalix.android.m_sense.ui.fragments.SetNewPasswordFragment;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import retrofit2.Response;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 10: the account screens the drawer opens, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * Assigned by each test, and replaced when a link builds a new main screen, because screen()
     * and the other helpers read it.
     */
    private MainActivity main;

    /**
     * Runs after every test, failed ones too, so the servers a test started never reach the next
     * one.
     */
    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    /** The screen on top of the main screen's sub-screen container. */
    private Fragment screen() {
        // Gives null when the container holds nothing, as after the account is deleted.
        return main.getSupportFragmentManager().findFragmentById(R.id.subfragmentContainer);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * The idle after the click lets queued UI and database work finish before the test looks at
     * the screen.
     */
    private void click(View screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /** Presses the screen's bottom button (its ripple view takes the clicks). */
    private void press(View screen) throws Exception {
        // Finds the bottom button first, then clicks its inner ripple view.
        click(screen.findViewById(R.id.bottomnavigation_next_button), R.id.ripple);
    }

    /** Presses the screen's bottom button and waits for the toast the server's answer brings. */
    private void submitAndAwaitToast(View screen, String toast) throws Exception {
        // Clears earlier toasts, so a toast left from a previous submit with the same text cannot
        // end the wait at once (the two wrong-password toasts in a row would otherwise pass
        // without waiting).
        ShadowToast.reset();
        press(screen);
        // Polls until the server's answer has produced this toast.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.idle();
    }

    /**
     * Tab views come from the account screen's child fragments: 0 is the register tab and 1 is the
     * login tab.
     */
    private View accountTab(int position) {
        return ((AccountFragment) screen()).getChildFragmentManager().getFragments().get(position).getView();
    }

    /**
     * Calls the backend directly, outside the UI, so the test can check stored credentials and the
     * HTTP status code.
     */
    private Response<AuthResponse> login(String email, String password) throws Exception {
        return MsenseApiClient.getClient(MsenseApplication.getInstance()).auth(new ApiUser(email, password)).execute();
    }

    @Test
    public void registerLogoutLoginEditAndDeleteTheAccount() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        // Order matters: restart, then servers, then launch, so the app starts against this test's
        // servers.
        main = AppTestSupport.launchMain();

        AppTestSupport.openDrawerItem(main, R.id.draweritem_account);
        View register = accountTab(0);
        type(register, R.id.register_firstname, "Anna");
        type(register, R.id.register_lastname, "Berg");
        type(register, R.id.register_email, "anna@example.org");
        type(register, R.id.register_password, "geheim12");
        type(register, R.id.register_password_confirmation, "geheim12");
        // Registering is answered by the server, so the test waits until the logged-in screen
        // replaces the form.
        press(register);
        await(() -> screen() instanceof LoggedInAccountFragment);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.texts(screen().getView()).containsAll(Arrays.asList("Anna", "Berg", "anna@example.org")));

        // The logged-in screen's bottom button logs out; the check comes straight after idle, with
        // no wait on the server.
        press(screen().getView());
        assertTrue(screen() instanceof AccountFragment);
        View loginTab = accountTab(1);
        type(loginTab, R.id.login_email, "anna@example.org");
        type(loginTab, R.id.login_password, "falsch12");
        // A wrong password brings the error toast and leaves the login form in place.
        submitAndAwaitToast(loginTab, main.getString(R.string.toast_login_wrong_email_or_password));
        assertTrue(screen() instanceof AccountFragment);
        type(loginTab, R.id.login_password, "geheim12");
        press(loginTab);
        await(() -> screen() instanceof LoggedInAccountFragment);
        AppTestSupport.idle();

        click(screen().getView(), R.id.account_loggedin_edit_button);
        View edit = screen().getView();
        assertTrue(screen() instanceof AccountEditFragment);
        type(edit, R.id.account_edit_firstname, "Anne");
        submitAndAwaitToast(edit, main.getString(R.string.toast_account_update_user_success));

        // Opening the edit screen again shows the name the server accepted.
        click(screen().getView(), R.id.account_loggedin_edit_button);
        assertEquals("Anne", ((TextView) screen().getView().findViewById(R.id.account_edit_firstname)).getText().toString());
        click(screen().getView(), R.id.account_edit_email_icon);
        View email = screen().getView();
        type(email, R.id.account_edit_email_new_email, "anne@example.org");
        type(email, R.id.account_edit_email_confirm_password, "falsch12");
        // Changing the email needs the current password; a wrong one brings an error toast and
        // changes nothing.
        submitAndAwaitToast(email, main.getString(R.string.account_edit_wrong_password));
        type(email, R.id.account_edit_email_confirm_password, "geheim12");
        submitAndAwaitToast(email, main.getString(R.string.toast_account_update_email_success));

        click(screen().getView(), R.id.account_edit_password_icon);
        View password = screen().getView();
        type(password, R.id.account_edit_password_old_password, "falsch12");
        type(password, R.id.account_edit_password_new_password, "neu12345");
        submitAndAwaitToast(password, main.getString(R.string.account_edit_wrong_password));
        type(password, R.id.account_edit_password_old_password, "geheim12");
        submitAndAwaitToast(password, main.getString(R.string.toast_account_update_password_success));
        // A login with the new email and the new password shows that both changes were stored and
        // that the name edit kept the last name.
        AuthResponse account = login("anne@example.org", "neu12345").body();
        assertEquals("Anne", account.getFirstName());
        assertEquals("Berg", account.getLastName());

        click(screen().getView(), R.id.account_edit_delete_button);
        View delete = screen().getView();
        type(delete, R.id.account_delete_password_confirmation, "neu12345");
        submitAndAwaitToast(delete, main.getString(R.string.toast_account_deleted_success));
        // After deletion the sub-screen container is empty.
        assertNull(screen());
        // The server now refuses the deleted account's credentials with 401.
        assertEquals(401, login("anne@example.org", "neu12345").code());
        // the app is logged out of the deleted account
        AppTestSupport.openDrawerItem(main, R.id.draweritem_account);
        // The app has dropped its login, so the account item opens the register/login screen
        // again.
        assertTrue(screen() instanceof AccountFragment);
    }

    @Test
    public void aForgottenPasswordIsSetAgainThroughTheMailedLink() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        // The account is created straight through the API before launch, so only the reset flow
        // runs through the UI.
        MsenseApiClient.getClient(MsenseApplication.getInstance()).createUser(new ApiUser("anna@example.org", "geheim12")).execute();
        main = AppTestSupport.launchMain();

        AppTestSupport.openDrawerItem(main, R.id.draweritem_account);
        click(accountTab(1), R.id.account_login_password_forgotten);
        View forgotten = screen().getView();
        type(forgotten, R.id.account_password_forgotten_email, "anna@example.org");
        // The success toast contains the email the reset was requested for.
        submitAndAwaitToast(forgotten, main.getString(R.string.toast_account_request_password_link_success, "anna@example.org"));

        // the user opens the mailed link, which starts the main screen with it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AppTestSupport.backend.getMailedResetLink("anna@example.org")))
                .setClass(main, MainActivity.class);
        // The link opens a new main screen; main is replaced so that screen() reads its container.
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        AppTestSupport.idle();
        assertTrue(screen() instanceof SetNewPasswordFragment);
        // The new password is typed into the confirmation field only.
        type(screen().getView(), R.id.account_set_new_pw_confirmation, "neu12345");
        submitAndAwaitToast(screen().getView(), main.getString(R.string.toast_account_update_password_success));

        // The old password now fails with 401 and the new one succeeds with 200.
        assertEquals(401, login("anna@example.org", "geheim12").code());
        assertEquals(200, login("anna@example.org", "neu12345").code());
    }
}
