/*
 * Sets up libraries and, in the main process only, the database, the current-day state and an ANR
 * watchdog. Startup ends in an asynchronous DBFlow transaction that initializes factors, runs
 * migrations, sets the initialized flag, calls the onDatabaseReady hook and broadcasts
 * APPLICATION_INIT_DONE. The selected day is kept in memory, saved to the UserState preferences
 * and announced by a local ACTION_DAY_CHANGE broadcast. It also supplies lazily built HTTP
 * clients, an analytics tracker with hooks for subclasses, logging helpers and version lookups.
 */
package com.vallalix.android.m_sense;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.util.AppUpgrader;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@SuppressLint("Registered")
public class MsenseApplication extends Application {
    private static final String TAG = MsenseApplication.class.getSimpleName();
    private static final DateTimeFormatter DATE_FORMATTER = ISODateTimeFormat.date();
    /**
     * Set in onCreate after library setup, so getInstance returns null before onCreate reaches
     * that point.
     */
    private static MsenseApplication instance;
    /**
     * Becomes true only inside the startup transaction, which runs only in the main process;
     * elsewhere it stays false.
     */
    private static boolean initialized = false;
    OkHttpClient okHttpClient;
    OkHttpClient plainHttpClient;
    /**
     * In-memory selected day; the UserState preferences hold the same value as text so
     * getCurrentDay can restore it when this is null.
     */
    LocalDate currentDay;
    private Tracker tracker;
    // true if this runs in a process other than the main application process
    private boolean isOtherProcess;
    /**
     * Keeps currentDay in line with ACTION_DAY_CHANGE broadcasts from any sender. When
     * setCurrentDay sent the broadcast from the main thread, delivery comes after it has stored
     * the day, so this call finds no change and sends nothing.
     */
    private BroadcastReceiver dayChangeReceiver = new BroadcastReceiver() {
        // läuft IMMER im UI-Thread
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LocalDate newDay = (LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY");
            setCurrentDay(newDay);
        }
    };

    /**
     * Resolves the default zone by ID again on each call, so a changed default is picked up.
     */
    public static DateTimeZone getAppTimeZone() {
        return DateTimeZone.forID(DateTimeZone.getDefault().getID());
    }

    /**
     * Created once on first use from the global_tracker XML resource; synchronized so concurrent
     * first calls build only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.WARNING);
            analytics.setDryRun(false);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.setAnonymizeIp(false);
        }
        return tracker;
    }

    public static MsenseApplication getInstance() {
        return instance;
    }

    /**
     * Compares the User's migrated version with the same literal version string that
     * EnvCheckActivity writes.
     */
    public static boolean isMigrationDone() {
        return "1.0.3.5".equals(User.getInstance().getMigratedAppVersion());
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The process flag must be known before initLibraries and the main-process block below,
        // since both branch on it.
        initProcessFlag();
        initLibraries();

        instance = (MsenseApplication) getApplicationContext();

        // the following is only done in the main process
        if (!isOtherProcess()) {

            currentDay = LocalDate.now(getAppTimeZone());

            // receive day changes
            LocalBroadcastManager.getInstance(this).registerReceiver(dayChangeReceiver, new IntentFilter(
                    "ACTION_DAY_CHANGE"));

            // install an ANR watchdog which logs ANRs
            new ANRWatchDog().setIgnoreDebugger(true).setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    MsenseApplication.getInstance().logError(error);
                }
            }).start();

            // The steps run in order in one transaction on a background thread: factors first,
            // then migrations, then the initialized flag, the hook and the APPLICATION_INIT_DONE
            // broadcast.
            FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper dbWrapper) {

                    // IMPORTANT: init factors after the database is initialized initially
                    FactorManager.initialize(dbWrapper);

                    // call external migrations
                    AppUpgrader.migrate(instance, dbWrapper);

                    // mark the application as initialized
                    initialized = true;

                    // notify subclasses
                    instance.onDatabaseReady(dbWrapper);

                    Intent broadcast = new Intent("com.vallalix.android.m_sense.receivers.APPLICATION_INIT_DONE");
                    LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(broadcast);
                }
            }).build().execute();
        }
    }

    public void onDatabaseReady(DatabaseWrapper db) {
        // hook for subclasses, called after the startup database transaction has run
    }

    /**
     * JodaTime is set up in every process, FlowManager and the default font only in the main
     * process, matching the main-process-only database work in onCreate.
     */
    protected void initLibraries() {

        net.danlew.android.joda.JodaTimeAndroid.init(this);

        // database and fonts are only set up in the main process
        if (!isOtherProcess()) {
            FlowManager.init(new FlowConfig.Builder(this)
                    .build());

            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }

    }

    public boolean isOtherProcess() {
        return isOtherProcess;
    }

    // flags whether the current process is not the main application process
    private void initProcessFlag() {
        // If no running process has this pid, the name is null, equals returns false, and the
        // process counts as an other process.
        isOtherProcess = !getPackageName().equals(getCurrentProcessName());
    }

    /**
     * Scans the running app processes for this pid and returns the first matching name, or null
     * when none matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        android.app.ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                return processName;
            }
        }
        return processName;
    }

    /**
     * Built on first call and then reused. Read, write and connect timeouts are 180 seconds each
     * and failed connections are not retried; the interceptor adds the build code and version name
     * headers to every request, looking both up again per request (0 and an empty name if the
     * lookup fails).
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        //adds headers to every request
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            // Request customization: add request headers
                            return chain.proceed(chain.request().newBuilder()
                                    .addHeader("m-sense-build", String.valueOf(getVersionCode()))
                                    .addHeader("m-sense-version", getVersionName())
                                    .build());
                        }
                    })
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Default OkHttp client, without the version headers or custom timeouts, also built on first
     * call.
     */
    public OkHttpClient getPlainHttpClient() {
        if (plainHttpClient == null) {
            plainHttpClient = new OkHttpClient.Builder().build();
        }
        return plainHttpClient;
    }

    /**
     * Resolution order: the in-memory day, then the saved day preference parsed with the ISO date
     * formatter, then today in the app time zone. The last case goes through setCurrentDay, so it
     * is also saved and broadcast.
     */
    public LocalDate getCurrentDay() {
        // fall back to the day saved in the preferences
        if (currentDay == null) {
            SharedPreferences prefs = getSharedPreferences("UserState", Context.MODE_PRIVATE);
            String dayPref = prefs.getString("day", "");
            if (dayPref.isEmpty()) {
                // fallback: set the day to today
                Log.w(TAG, "day preference could not be found. Fallback: setting it to today");
                setCurrentDay(LocalDate.now(getAppTimeZone()));
            } else {
                // pref has to contain a valid date if it is not empty
                currentDay = DATE_FORMATTER.parseLocalDate(dayPref);
            }
        }
        return currentDay;
    }

    /**
     * Keeps the current day when its entries contain one with the same factor quantity id,
     * otherwise switches to the local date of the entry's begin. Example: an entry with id 5 found
     * among the current day's entries leaves the day unchanged; if it is absent, the day moves to
     * its begin date.
     */
    public void setDayFromEntry(FactorQty entry) {
        // keep the current day if the entry is among its entries, otherwise switch to the entry's day
        for (FactorQty factorQty : HealthDataStore.getInstance().getEntries(getCurrentDay())) {
            if (factorQty.getFactorQtyId() == entry.getFactorQtyId()) {
                return;
            }
        }
        setCurrentDay(entry.getBegin().toLocalDate());

    }
    /**
     * A null day is reported through logError and ignored, and an equal day changes nothing. A new
     * day is broadcast first, then stored in the field and written with commit, which blocks until
     * the preference is saved.
     */
    public void setCurrentDay(LocalDate day) {
        if (day == null) {
            logError(new IllegalStateException("Trying to set day to null. This will be ignored."));
        } else {
            if (currentDay == null || !currentDay.equals(day)) {
                // it is a new day!
                // send a broadcast, so other parts can adapt to this new day
                Intent intent = new Intent("ACTION_DAY_CHANGE");
                intent.putExtra("EXTRA_DAY_CHANGE_NEWDAY", day);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // set state
                this.currentDay = day;
                // commit it immediately to disk so it resumes at next app launch
                SharedPreferences pref = getSharedPreferences("UserState", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("day", DATE_FORMATTER.print(day));
                editor.commit();
            }
        }
    }

    public void onStartup() {
    }

    /**
     * Tracks a screen view and calls the screen hook
     *
     * @param category
     * @param action
     */
    public void trackScreenWithEvent(String category, String action) {
        // The action doubles as the screen name; the category only reaches the onScreen hook.
        trackScreen(action);
        onScreen(category, action);
    }


    /**
     * Tracks an event and calls the event hook
     *
     * @param category
     * @param action
     * @param label
     */
    public void trackScreenAndEvent(String category, String action, String label) {
        // Sends an event hit only, no screen view, then passes the same three values to onEvent.
        trackEvent(category, action, label);
        onEvent(category, action, label);
    }

    public void trackScreen(String action) {
        Tracker tracker = getTracker();
        tracker.setScreenName(action);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        Tracker tracker = getTracker();
        // build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Hook for other libraries/applications that want to track events
     */
    public void onEvent(String category, String action, String label) {
    }

    /**
     * Hook for other libraries/applications that want to track screens
     */
    public void onScreen(String category, String action) {
    }

    public void logWarning(String message) {
        Log.w(TAG, message);
    }

    public void logNonFatal(NonFatalWarning warning) {
        Log.e(TAG, warning.getMessage());
    }

    public void logError(Throwable throwable) {
        // Logs the message, or the stack trace text from FactorNames when the message is null.
        Log.e(TAG, throwable.getMessage() == null ? FactorNames.getStackTraceString(throwable) : throwable.getMessage());
    }

    /**
     * Returns 0 when the package lookup fails, after logging the error.
     */
    public int getVersionCode() {
        int code = 0;
        try {
            code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
        }
        return code;
    }

    /**
     * Returns an empty string when the package lookup fails, after logging the error.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
        }
        return versionName;
    }

    public
    @Override
    void onLowMemory() {
        logNonFatal(new NonFatalWarning(TAG, "Memory low."));
    }

}
