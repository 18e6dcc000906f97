package com.vallalix.android.m_sense;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.api.backend.BackendTestSupport;
import com.vallalix.android.m_sense.api.weather.RetrofitWeatherHttpClient;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.vallalix.backend.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.openweathermap.ForecastServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a user does: the backend and weather replacement servers on this machine,
 * then the manifest's launcher intent, and each activity the app starts in turn.
 */
public class AppTestSupport {

    public static BackendServer backend;
    public static ForecastServer weather;

    /** Starts both replacement servers and points the app at them. */
    public static void startServers() throws Exception {
        backend = BackendTestSupport.startServer(FactorManager.getInstance().getFactorsetVersion());
        startWeatherServer();
    }

    /** Starts the weather replacement server and points the app at it. */
    public static void startWeatherServer() throws Exception {
        weather = ForecastServer.start(0);
        System.setProperty("msense.weather.url", "http://localhost:" + weather.getPort() + "/data/2.5/");
        ReflectionHelpers.setStaticField(RetrofitWeatherHttpClient.class, "owmApiInterface", null);
    }

    /** The user allows the location, and the device's network provider has one at the given place. */
    public static void allowLocationAt(MsenseApplication app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        User.getInstance().setAllowsLocation(app, true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
    }

    public static void stopServers() {
        BackendTestSupport.stopServer(backend);
        System.clearProperty("msense.weather.url");
        if (weather != null) {
            weather.stop();
        }
        backend = null;
        weather = null;
    }

    /** Starts the launcher activity and returns the screen it opens once the startup is done. */
    public static Activity launch() throws Exception {
        MsenseApplication app = MsenseApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        return follow(start);
    }

    /**
     * Starts the app as after its first start: the intro ends through its own last step (which
     * enables the factors), then the launcher opens the main screen.
     */
    public static MainActivity launchMain() throws Exception {
        IntroActivity intro = (IntroActivity) launch();
        intro.checkUserVersion();
        return (MainActivity) follow(follow(intro));
    }

    /** Opens the activity that the given one started last, as Android would, and returns it resumed. */
    public static Activity follow(Activity from) throws Exception {
        BackendTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The user leaves the activity and comes back to it, and what its return starts runs. */
    public static void leaveAndReturn(Activity activity) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** Runs what is due on the main looper and the database queue. */
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        DataTestSupport.awaitDatabaseQueue();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer's item and runs what it starts; returns whether the drawer had the item and ran it. */
    public static boolean openDrawerItem(MainActivity main, int itemId) throws Exception {
        boolean performed = ((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(itemId, 0);
        idle();
        return performed;
    }

    /** The intent of the service of the given type the app has started next. */
    public static Intent nextStarted(MsenseApplication app, Class<?> service) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(service.getName()));
        return started;
    }

    /** The last of the scheduled alarms whose intent has the action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(Context context, String action) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found = alarm;
            }
        }
        return found;
    }

    /** The texts of the shown text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
