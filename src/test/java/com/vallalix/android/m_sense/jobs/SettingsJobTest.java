/*
 * Checks the factor settings round trip on the diary. The nutrition category heading and two of
 * its factor names are on the diary pager at first. They are gone after every row of that category
 * is tapped in the settings, and they come back after the same taps are repeated. The helper
 * toggles rather than sets, so calling it a second time is what restores the starting state.
 */
package com.vallalix.android.m_sense.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: the factors of a category switched off leave the diary, switched on they come back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void theNutritionFactorsSwitchedOffLeaveTheDiaryAndComeBack() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        // Heading and factor names are compared as shown texts, so this check depends on the
        // German labels.
        List<String> nutrition = Arrays.asList(main.getString(R.string.factor_category_nutrition), "Getränke", "Alkohol");
        assertTrue(AppTestSupport.texts(main.findViewById(R.id.vpPager)).containsAll(nutrition));

        switchNutritionFactors(main);
        List<String> diary = AppTestSupport.texts(main.findViewById(R.id.vpPager));
        for (String text : nutrition) {
            assertFalse(text, diary.contains(text));
        }
        // Mood still showing proves the pager was read with content after the redraw, so the
        // absent texts are not explained by an empty diary.
        assertTrue(diary.contains("Stimmung"));

        switchNutritionFactors(main);
        assertTrue(AppTestSupport.texts(main.findViewById(R.id.vpPager)).containsAll(nutrition));
    }

    /** Opens the settings from the drawer, taps each row of the nutrition category, and goes back. */
    private void switchNutritionFactors(MainActivity main) throws Exception {
        AppTestSupport.openDrawerItem(main, R.id.draweritem_settings);
        ViewGroup categories = (ViewGroup) main.findViewById(R.id.settings_factor_group_container);
        // Categories are matched by their shown name; each child of the container carries a name
        // view and its own switch container.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View category = categories.getChildAt(i);
            if (main.getString(R.string.factor_category_nutrition).equals(((TextView) category.findViewById(R.id.categoryName)).getText().toString())) {
                ViewGroup rows = (ViewGroup) category.findViewById(R.id.switchContainer);
                for (int row = 0; row < rows.getChildCount(); row++) {
                    // Each click flips one factor's switch, so a row that was already off would be
                    // switched back on.
                    rows.getChildAt(row).performClick();
                }
            }
        }
        // Leaving through the settings' own back button and then idling lets the diary rebuild
        // with the new choices before the caller reads it.
        main.findViewById(R.id.settings_backbutton).performClick();
        AppTestSupport.idle();
    }
}
