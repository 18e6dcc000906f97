/*
 * Opens the PDF report fragment in a bare fragment activity and checks how a chosen month range is
 * laid out on pages of three month slots each. generate() sets the four month and year pickers
 * from real month and year numbers, presses next and returns the page container. monthIn() and
 * row() then read slot headers and table cells back as text, with "-" for a hidden slot. The field
 * year is last year in the app zone, and the year pickers count from the year before it.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The doctor report: the chosen months go on pages of three, oldest month first. */
@RunWith(RobolectricTestRunner.class)
public class PdfReportPagesTest {
    /**
     * Kept so a test can pause and resume the activity between two reports.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private View view;
    private int year;

    @Before
    public void showReportScreen() throws Exception {
        DataTestSupport.restartApp();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // commitNow adds the fragment at once, so its views exist for the lookups that follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PdfReportFragment()).commitNow();
        // Taking the root view lets later lookups reach every view of the window, not only those
        // inside the page container.
        view = activity.findViewById(R.id.pdf_pages_container).getRootView();
        // Last year is used so every month of it lies in the past, and the end-in-future check
        // does not refuse the test ranges.
        year = LocalDate.now(MsenseApplication.getAppTimeZone()).getYear() - 1;
    }

    private LinearLayout generate(int beginMonth, int beginYear, int endMonth, int endYear) {
        // Year picker value 0 stands for the year before last year; for example generate(1, year,
        // 4, year) sets the months to 0 and 3, since month pickers count from 0, and both years to
        // 1.
        int firstYear = year - 1;
        ((NumberPicker) view.findViewById(R.id.timepicker_begin_month)).setValue(beginMonth - 1);
        ((NumberPicker) view.findViewById(R.id.timepicker_begin_year)).setValue(beginYear - firstYear);
        ((NumberPicker) view.findViewById(R.id.timepicker_end_month)).setValue(endMonth - 1);
        ((NumberPicker) view.findViewById(R.id.timepicker_end_year)).setValue(endYear - firstYear);
        // The click goes to the ripple view inside the next button; the page container is then
        // returned with whatever pages the report added.
        view.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        return (LinearLayout) view.findViewById(R.id.pdf_pages_container);
    }

    private String monthIn(View page, int slot) {
        View summary = page.findViewById(slot);
        // A slot that is not visible yields "-", so empty slots can be asserted in the same way as
        // months.
        return summary.getVisibility() == View.VISIBLE
                ? ((TextView) summary.findViewById(R.id.table_header_month)).getText().toString() : "-";
    }

    /** Pain days, duration and intensity of a row of the month's table. */
    private String row(View summary, int row) {
        View cells = summary.findViewById(row);
        // Joins the three cells with " | ", giving strings such as "1 | 6:00 h | -".
        return text(cells, R.id.table_row_pain_days) + " | " + text(cells, R.id.table_row_duration) + " | " + text(cells, R.id.table_row_intensity);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String month(int m, int y) {
        // Formats the first of the month as the full month name followed by the four-digit year,
        // in the default locale.
        return new LocalDate(y, m, 1).toString("MMMM yyyy");
    }

    @Test
    public void fourMonthsFillOnePageAndLeaveTheFirstMonthOnTheRightOfASecond() {
        // one unclassified attack of six hours in February
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        // A six-hour attack from 06:00 to 12:00 on the tenth of February of last year; the store
        // is reset afterwards so the report reads it.
        FactorQty attack = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();
        attack.setInterval(new LocalDate(year, 2, 10).toDateTime(new LocalTime(6, 0), zone), new LocalDate(year, 2, 10).toDateTime(new LocalTime(12, 0), zone));
        attack.save();
        HealthDataStore.getInstance().reset(activity);

        // January to April is four months, one more than a page holds, so two pages are expected.
        LinearLayout pages = generate(1, year, 4, year);

        // pages are added newest first; the PDF takes them oldest first
        assertEquals(2, pages.getChildCount());
        // The first child holds the three newest months, February to April from left to right; the
        // second child holds January in the rightmost slot, with its two left slots hidden.
        View full = pages.getChildAt(0);
        assertEquals(month(2, year), monthIn(full, R.id.summary_month_1));
        assertEquals(month(3, year), monthIn(full, R.id.summary_month_2));
        assertEquals(month(4, year), monthIn(full, R.id.summary_month_3));
        View february = full.findViewById(R.id.summary_month_1);
        // The total row and the other-headaches row each show one pain day of six hours with "-"
        // for intensity; the migraine row has no days.
        assertEquals("1 | 6:00 h | -", row(february, R.id.table_summary_row_total));
        assertEquals("0 | - | -", row(february, R.id.table_summary_row_migraine));
        assertEquals("1 | 6:00 h | -", row(february, R.id.table_summary_row_otherheadaches));
        View rest = pages.getChildAt(1);
        assertEquals("-", monthIn(rest, R.id.summary_month_1));
        assertEquals("-", monthIn(rest, R.id.summary_month_2));
        assertEquals(month(1, year), monthIn(rest, R.id.summary_month_3));
    }

    @Test
    public void aRangeOverTheYearEndAndAShortRangeStartOnTheLeft() {
        // November of the year before through January spans the year end and is three months, so
        // it fills one page from slot 1 to slot 3.
        LinearLayout pages = generate(11, year - 1, 1, year);
        assertEquals(1, pages.getChildCount());
        assertEquals(month(11, year - 1), monthIn(pages.getChildAt(0), R.id.summary_month_1));
        assertEquals(month(1, year), monthIn(pages.getChildAt(0), R.id.summary_month_3));

        // The second report runs after the activity was paused and resumed, and the container then
        // holds only its one page.
        controller.pause().resume();
        // May to June is two months: they take slots 1 and 2, and slot 3 stays hidden.
        pages = generate(5, year, 6, year);
        assertEquals(1, pages.getChildCount());
        assertEquals(month(5, year), monthIn(pages.getChildAt(0), R.id.summary_month_1));
        assertEquals(month(6, year), monthIn(pages.getChildAt(0), R.id.summary_month_2));
        assertEquals("-", monthIn(pages.getChildAt(0), R.id.summary_month_3));
    }

    @Test
    public void aBeginAfterTheEndOrAnEndInTheFutureMakesNoPages() {
        // A begin month of May with an end month of April is refused with a toast.
        LinearLayout pages = generate(5, year, 4, year);
        assertEquals("Der Anfangsmonat liegt nach dem Endmonat.", ShadowToast.getTextOfLatestToast());
        LocalDate nextMonth = LocalDate.now(MsenseApplication.getAppTimeZone()).plusMonths(1);
        // Next month lies in year + 1, the current year, in every month except December, so the
        // future-end check runs whenever it can; its year pickers both get the value 2.
        if (nextMonth.getYear() == year + 1) {
            generate(1, year + 1, nextMonth.getMonthOfYear(), year + 1);
            assertEquals("Der Endmonat darf nicht nach dem jetzigen Monat liegen.", ShadowToast.getTextOfLatestToast());
        }
        // pages is the same container object as before, so this checks that neither refused range
        // left a page.
        assertEquals(0, pages.getChildCount());
    }
}
