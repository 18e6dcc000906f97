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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class PdfReportJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void pdf() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.drawerNavigationView);
        drawer.getMenu().performIdentifierAction(R.id.draweritem_pdf_report, 0);
        AppTestSupport.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        BackendTestSupport.register(app, "anna@example.org", "Geheim-Passwort-2026", "Anna", "Muster");
        drawer.getMenu().performIdentifierAction(R.id.draweritem_pdf_report, 0);
        AppTestSupport.idle();
        View screen = main.findViewById(R.id.subfragmentContainer);
        System.out.println("PDF " + AppTestSupport.texts(screen));
        NumberPicker bm = (NumberPicker) screen.findViewById(R.id.timepicker_begin_month);
        System.out.println("PICK " + bm.getValue() + " " + ((NumberPicker) screen.findViewById(R.id.timepicker_begin_year)).getValue());
        bm.setValue(bm.getValue() - 1);
        screen.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        AppTestSupport.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        System.out.println("CHOOSER " + chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("SEND " + send + " " + send.getExtras());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File f = new File(uri.getPath());
        System.out.println("FILE " + f + " " + f.length());
        System.out.println(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
    }
}
