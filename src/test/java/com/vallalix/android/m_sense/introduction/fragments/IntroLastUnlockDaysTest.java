package com.vallalix.android.m_sense.introduction.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.msense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The intro's last page tells a new user in how many days the analysis unlocks: five complete
 * windows at the interval the stated attack frequency suggests; frequent sufferers need no wait.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroLastUnlockDaysTest {

    /**
     * Each call restarts the app, so only the frequency set here shapes the page.
     */
    private String lastPageText(float attacksPerMonth) throws Exception {
        DataTestSupport.restartApp();
        User.getInstance().setAttacksPerMonth(attacksPerMonth);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntroLastFragment page = new IntroLastFragment();
        Bundle args = new Bundle();
        args.putString("ANALYTICS_SCREEN_NAME", "IntroLast");
        page.setArguments(args);
        // commitNow builds the view at once, so its text can be read straight after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return ((TextView) page.getView().findViewById(R.id.intro_text)).getText().toString();
    }

    @Test
    public void theWaitFollowsTheStatedAttackFrequency() throws Exception {
        // four attacks a month: an attack every round(30 / 4 * 1.5) = 11 days, five of them
        assertEquals(String.format(getString(R.string.intro_last_text_non_chronic_users), 55), lastPageText(4));
        // one attack in two months: every 60 days
        assertEquals(String.format(getString(R.string.intro_last_text_non_chronic_users), 300), lastPageText(0.5f));
        // more than five a month
        assertEquals(getString(R.string.intro_last_text_chronic_users), lastPageText(6));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
