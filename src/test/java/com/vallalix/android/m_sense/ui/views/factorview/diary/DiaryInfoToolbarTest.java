/*
 * Builds the diary info toolbar on a restarted app and points it at yesterday. It then checks the
 * toolbar's label and the day's first missing factor, before and after one entry is saved. The
 * expected label comes from the same plurals resource the toolbar uses, so the test follows the
 * app's wording rather than fixed text. The missing count starts from the active factors, while
 * the next factor to enter comes from the sorted enabled list.
 */
package com.vallalix.android.m_sense.ui.views.factorview.diary;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The diary's info bar counts the factors still missing on a day, and the next one to enter is the
 * first of the day's enabled factors without an entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryInfoToolbarTest {

    @Test
    public void anEnteredFactorLeavesTheMissingOnesAndTheNextMissingIsTheFollowingFactor() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        // Yesterday in the app's own time zone, so the day agrees with the zone the app works in
        // rather than the machine's default.
        LocalDate day = LocalDate.now(MsenseApplication.getAppTimeZone()).minusDays(1);
        // The theme wrapper lets the view's layout resolve its themed attributes while inflating;
        // findViewById then reaches the label inside it.
        DiaryInfoToolbar toolbar = new DiaryInfoToolbar(new ContextThemeWrapper(app, R.style.AppTheme));
        TextView text = (TextView) toolbar.findViewById(R.id.infoText);
        List<FactorBase> factors = FactorManager.getInstance().getSortedEnabledFactors();
        // The restarted app holds no entries yet, so every active factor counts as missing at
        // first.
        int missing = FactorManager.getInstance().getActiveFactors().size();

        toolbar.setDate(day);
        assertEquals(missingText(app, missing), text.getText().toString());
        assertEquals(factors.get(0), HealthDataStore.getInstance().getDay(day).firstMissingFactor());

        FactorQty entry = factors.get(0).getEntry(day, null);
        entry.setValue(1.0);
        entry.save();
        // setDate is called again so the toolbar re-reads the day; the label is then checked
        // against one fewer, e.g. 5 missing drop to 4.
        toolbar.setDate(day);
        assertEquals(missingText(app, missing - 1), text.getText().toString());
        assertEquals(factors.get(1), HealthDataStore.getInstance().getDay(day).firstMissingFactor());
    }

    private static String missingText(MsenseApplication app, int count) {
        // getQuantityString picks the plural form for count and also formats count into the text,
        // which is why count is passed twice.
        return app.getResources().getQuantityString(R.plurals.diary_info_toolbar_missing_factor_inputs, count, count);
    }
}
