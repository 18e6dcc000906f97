/*
 * Drives the weather path of the background service by hand under Robolectric. With location
 * allowed at a fixed position, the main screen starts the background service, whose start command
 * sets a repeating weather alarm. Firing that alarm restarts the service, which starts the weather
 * fetch service. The test runs each started service itself, opens the diary and waits until every
 * one of its three weather rows has a stored entry for today. Each row must then show its factor's
 * own formatting of that entry, not the placeholder for an unset automatic value.
 */
package com.vallalix.android.m_sense.jobs;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.services.BackgroundService;
import com.vallalix.android.m_sense.services.FetchWeatherIntentService;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryFactorView;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: with a location, the weather alarm the app's background service sets fills the diary's weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {
    /**
     * Passed to scheduledAlarm to pick the weather alarm out of the scheduled ones.
     */
    private static final String TRIGGER = "com.vallalix.android.m_sense.services.BackgroundService.TRIGGER_WEATHER_FETCHER";

    @After
    public void stop() {
        // Stops the servers started in the test, even when an assertion has failed.
        AppTestSupport.stopServers();
    }

    /** The diary's views of the day's weather factors. */
    private static void collectWeatherViews(View view, List<DiaryFactorView> views) {
        // Walks the whole view tree depth first and keeps each diary row whose factor's global id
        // starts with weather_. The children of a matched row are visited too.
        if (view instanceof DiaryFactorView && ((DiaryFactorView) view).getFactor().getGlobalId().startsWith("weather_")) {
            views.add((DiaryFactorView) view);
        }
        // The loop condition also checks for ViewGroup, so a leaf view ends the recursion without
        // a separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectWeatherViews(((ViewGroup) view).getChildAt(i), views);
        }
    }

    @Test
    public void theWeatherAlarmFillsTheDiarysWeatherFactorsFromTheServer() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        // the user allows the location and the device has one
        AppTestSupport.allowLocationAt(app, 52.52, 13.40);

        MainActivity main = AppTestSupport.launchMain();
        // the main screen starts the background service, which sets the weather alarm
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
                AppTestSupport.nextStarted(app, BackgroundService.class)).create().startCommand(0, 1);
        // Lets the main thread finish what the service start posted before the alarms are read.
        AppTestSupport.idle();
        // The shadow of the system alarm manager is kept so the alarm can be fired later.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm weatherAlarm = AppTestSupport.scheduledAlarm(app, TRIGGER);
        // The alarm repeats every 90 minutes: 90 * 60 * 1000 = 5,400,000 ms.
        assertEquals(90 * 60 * 1000, weatherAlarm.getIntervalMs());

        // the alarm goes off: the service starts the fetch, which records the forecast
        shadowOf(app).clearStartedServices();
        // Firing sends the alarm's pending intent, which starts the background service again.
        // Started services were cleared just before, so nextStarted returns that start.
        alarms.fireAlarm(weatherAlarm);
        // The same service controller handles the new start command with start id 2, after the
        // first command's 1.
        service.withIntent(AppTestSupport.nextStarted(app, BackgroundService.class)).startCommand(0, 2);
        // The fetch intent service started by the background service is run directly on the test
        // thread.
        Robolectric.buildIntentService(FetchWeatherIntentService.class, AppTestSupport.nextStarted(app, FetchWeatherIntentService.class))
                .create().handleIntent();
        // Opens the diary from the start screen so the weather rows exist in the view tree.
        main.findViewById(R.id.startscreen_locked_button_diary).performClick();
        List<DiaryFactorView> weatherViews = new ArrayList<>();
        collectWeatherViews(main.getWindow().getDecorView(), weatherViews);
        // Three weather rows are expected; each is checked below.
        assertEquals(3, weatherViews.size());
        // Recording may finish on another thread, so the test waits until no row's entry for today
        // reports isNew, meaning each one has been stored.
        await(() -> {
            boolean recorded = true;
            for (DiaryFactorView view : weatherViews) {
                recorded &= !view.getFactor().getEntry(app.getCurrentDay(), null).isNew();
            }
            return recorded;
        });
        // Lets the main thread update the rows after the entries have arrived.
        AppTestSupport.idle();
        for (DiaryFactorView view : weatherViews) {
            FactorBase factor = view.getFactor();
            String shown = ((TextView) view.findViewById(R.id.factorQtyValue)).getText().toString();
            // The shown text must not be the placeholder for an unset automatic factor, and it
            // must equal the factor's own formatting of today's entry.
            assertNotEquals(main.getString(R.string.factor_unset_automatic), shown);
            assertEquals(factor.formatValue(factor.getEntry(app.getCurrentDay(), null), main), shown);
        }
    }
}
