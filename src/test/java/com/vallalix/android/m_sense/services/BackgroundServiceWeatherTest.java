/*
 * Robolectric tests of the background service's weather fetch, run against a local weather server
 * with the location allowed at fixed coordinates. trigger() delivers the alarm's action to the
 * service, checks that the fetch service was started, and runs that fetch in the test thread. The
 * first test counts CACHE_INVALID broadcasts and reads the stored weather entries for today. The
 * second turns the location off, resets the service, and checks that the alarm is gone and that a
 * late trigger starts nothing.
 */
package com.vallalix.android.m_sense.services;

import android.content.Intent;
import android.os.Looper;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceWeatherTest {
    /**
     * These action strings must match the ones the service and the receivers use exactly, spelling
     * included.
     */
    private static final String TRIGGER = "com.vallalix.android.m_sense.services.BackgroundService.TRIGGER_WEATHER_FETCHER";
    private static final String RESET = "com.vallalix.android.m_sense.services.BackgroundService.RESET_LOCATION_LISTNER";
    private static final String CACHE_INVALID = "com.vallalix.android.m_sense.receivers.CACHE_INVALID";

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void theWeatherTriggerRecordsTheForecastOfTheLocationAtMostOnceInHalfAnHour() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startWeatherServer();

        AppTestSupport.allowLocationAt(app, 48.14, 11.58);

        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        // Runs what the service posted on creation before it is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        trigger(app, service);
        // Waits until at least one cache notice has been broadcast.
        await(() -> cacheInvalidBroadcasts(app) > 0);

        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        // The latest recorded broadcast is taken as the cache notice from this fetch.
        Intent cacheInvalid = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(Arrays.asList((Object[]) cacheInvalid.getSerializableExtra("DAYS_CHANGED")).contains(today));
        FactorManager factors = FactorManager.getInstance();
        FactorQty humidity = entry(factors, "weather_day_humidity", today);
        FactorQty temperature = entry(factors, "weather_day_temperature", today);
        FactorQty pressure = entry(factors, "weather_day_pressure", today);
        // Bounds that only check plausibility: humidity in (0, 100], temperature in (-50, 50),
        // pressure in (950, 1050).
        assertTrue(humidity.getValue() > 0 && humidity.getValue() <= 100);
        assertTrue(temperature.getValue() > -50 && temperature.getValue() < 50);
        assertTrue(pressure.getValue() > 950 && pressure.getValue() < 1050);

        // The second trigger comes right after the first without any clock advance, so it falls
        // within the half hour. After the queue and looper are drained, the count must still be
        // one.
        trigger(app, service);
        DataTestSupport.awaitDatabaseQueue();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cacheInvalidBroadcasts(app));
    }

    @Test
    public void turningTheLocationOffStopsThePeriodicWeatherFetch() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.allowLocationAt(app, 48.14, 11.58);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Creating the service while the location is allowed schedules the TRIGGER alarm.
        assertNotNull(AppTestSupport.scheduledAlarm(app, TRIGGER));

        User.getInstance().setAllowsLocation(app, false);
        // The flags are 0, and each command gets its own start id: 1 in trigger(), 2 here and 3
        // below.
        service.withIntent(new Intent(app, BackgroundService.class).setAction(RESET)).startCommand(0, 2);
        assertNull(AppTestSupport.scheduledAlarm(app, TRIGGER));
        // an alarm that was already on its way fetches nothing
        shadowOf(app).clearStartedServices();
        service.withIntent(new Intent(app, BackgroundService.class).setAction(TRIGGER)).startCommand(0, 3);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The alarm's action reaches the service, which starts the fetch as the app does. */
    private static void trigger(MsenseApplication app, ServiceController<BackgroundService> service) {
        shadowOf(app).clearStartedServices();
        service.withIntent(new Intent(app, BackgroundService.class).setAction(TRIGGER)).startCommand(0, 1);
        // The service is expected to start the fetch itself. Its intent is then handed to a built
        // FetchWeatherIntentService whose handleIntent runs synchronously.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchWeatherIntentService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildIntentService(FetchWeatherIntentService.class, fetch).create().handleIntent();
    }

    private static int cacheInvalidBroadcasts(MsenseApplication app) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // CACHE_INVALID.equals also copes with broadcasts that have no action.
            count += CACHE_INVALID.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static FactorQty entry(FactorManager factors, String globalId, LocalDate day) {
        // Read straight from the store. The global id is the assertion message, so a failure names
        // the missing factor.
        FactorQty entry = HealthDataStore.getInstance().getFactorEntry((FactorBase) factors.getFactorByGlobalId(globalId), day, null);
        assertNotNull(globalId, entry);
        return entry;
    }
}
