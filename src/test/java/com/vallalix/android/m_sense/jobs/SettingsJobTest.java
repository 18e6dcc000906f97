package com.vallalix.android.m_sense.jobs;

import android.support.design.widget.NavigationView;
import android.view.View;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void settings() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.start_fragment);
        System.out.println("DIARY " + AppTestSupport.texts(main.findViewById(R.id.vpPager)));
        ((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(R.id.draweritem_settings, 0);
        AppTestSupport.idle();
        View screen = main.findViewById(R.id.subfragmentContainer);
        System.out.println("SETTINGS " + AppTestSupport.texts(screen));
    }
}
