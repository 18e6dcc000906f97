/*
 * Runs the doctor's report from the drawer under Robolectric, with ShadowPdfDocument in place of
 * the native PDF writer. Without an account the drawer item only shows a toast. After registering,
 * it opens the month picker screen, and the next button starts a chooser whose send intent points
 * at the written file. The file is then read back as ISO-8859-1 text, the encoding
 * ShadowPdfDocument writes, so the page count and the month headings in each content stream can be
 * checked.
 */
package com.vallalix.android.m_sense.jobs;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.BackendTestSupport;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PDF report: the months picked go on pages of three into a PDF file that the share intent carries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class PdfReportJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void fourMonthsPickedGiveAPdfOfTwoPagesToShare() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.drawerNavigationView);

        // the report needs an account
        drawer.getMenu().performIdentifierAction(R.id.draweritem_pdf_report, 0);
        // This first attempt comes before registering, so the report screen must refuse and leave
        // only this toast; the registration on the next line is what lets the second attempt
        // through.
        assertEquals("Du benötigst ein Nutzerkonto um den Arztreport erstellen zu können.", ShadowToast.getTextOfLatestToast());
        BackendTestSupport.register(app, "anna@example.org", "Kopfschmerz-Tagebuch-2026", "Anna", "Muster");

        drawer.getMenu().performIdentifierAction(R.id.draweritem_pdf_report, 0);
        AppTestSupport.idle();
        View screen = main.findViewById(R.id.subfragmentContainer);
        // Today is taken in the app's time zone; a begin three months back makes four months in
        // all, today's month included.
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        // The month picker gets the month number minus one (May gives 4); the year value is
        // relative to today's year, so a begin in the same year gives 2 and one in the year before
        // gives 1.
        LocalDate begin = today.minusMonths(3);
        ((NumberPicker) screen.findViewById(R.id.timepicker_begin_month)).setValue(begin.getMonthOfYear() - 1);
        ((NumberPicker) screen.findViewById(R.id.timepicker_begin_year)).setValue(begin.getYear() - today.getYear() + 2);
        screen.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        AppTestSupport.idle();

        // The report is handed out through a chooser whose EXTRA_INTENT holds the real send
        // intent; the path of its EXTRA_STREAM uri is opened directly as a local file.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("M-sense_Arztreport_" + today.toString("yyyy-MM-dd") + ".pdf", file.getName());

        // oldest month first: the one left over on the first page, the last three on the second
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 2"));
        // Each content stream ends in 'endstream', so pages[0] runs up to the end of the first
        // page's texts and pages[1] holds the second page's texts; with four months at three per
        // page, the first page carries only the oldest month.
        String[] pages = pdf.split("endstream");
        assertTrue(pages[0].contains("(Anna Muster)") && pages[0].contains("(" + month(begin) + ")"));
        assertTrue(pages[1].contains("(" + month(begin.plusMonths(1)) + ")") && pages[1].contains("(" + month(today) + ")"));
    }

    /**
     * Formats a month the way its heading is expected inside the PDF's text operators: the default
     * locale's month name and a four-digit year.
     */
    private static String month(LocalDate day) {
        return day.toString("MMMM yyyy");
    }
}
