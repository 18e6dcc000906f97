package com.vallalix.android.m_sense.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.util.LocationHelper;
import com.vallalix.android.m_sense.util.MultiprocessPreferences;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * Sticky service that owns the repeating alarms for heart beats, weather fetches, location resets
 * and the daily reminder, and routes each alarm back to itself by intent action.
 */
public class BackgroundService extends Service implements
                    GoogleApiClient.ConnectionCallbacks,
                    GoogleApiClient.OnConnectionFailedListener,
                    LocationListener {
    /**
     * 60 * 1000 * 90 = 5,400,000 ms. The fastest interval takes the same value, so faster updates
     * from other apps are not passed on.
     */
    private static long locationInterval = (60 * 1000 *90); // Every 90 minutes

    private static long fastestLocationInterval = locationInterval;

    /**
     * The interval scheduleLocationReset set last; scheduleWeatherFetch keeps its own in
     * currentWeatherFetchInterval.
     */
    long currentWatchInterval = 0;
    long currentWeatherFetchInterval = 0;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    private static long rightsCheckInterval = 1000 * 60 * 90;  // Every 90 minutes
    private static long noRightsCheckInterval = 1000 * 60 * 30;  // Every 30 minutes

    /**
     * Check if the background service was broken (e.g. killed) during the
     * observed observation time.
     *
     * @param context
     * @return true if service was working all te time or when false there were
     * less then 70 percent of valid heart beats
     */
    public static boolean checkHealth(Context context) {
        // Expected beats are whole 30-minute slots since the start; e.g. 100 minutes gives 3.
        long heartBeatCounter = getExpectedHeartBeats(context);
        long recordHearbeatcounter = getHeartBeatCount(context);
        long healthCheckStarted = getHealthCheckStart(context);
        long healthCheckStopped = getHealthCheckEnd(context);

        long duration = healthCheckStopped - healthCheckStarted;

        // only check if duration is longer than 90 minutes
        if (duration > 1000 * 60 * 90) {
            // calculate the share of recorded heart beats
            float successrate = ((float) recordHearbeatcounter / heartBeatCounter);
            if (successrate < 0.7) {
                // more then 30% heartbeats are missing -> we have a problem here
                String message = "Unhealthy service detected! Healthcheck duration (in ms):"+duration+" measureBegin: "+healthCheckStarted+" measureEnd: "+healthCheckStopped+" expected heart beats: " + heartBeatCounter + " but only " + recordHearbeatcounter + " recorded! ";
                new NonFatalWarning("BackgroundService", message);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create an instance of GoogleAPIClient.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        locationRequest = LocationRequest.create();

        // The client is not connected yet at this point, so this call only schedules alarms and
        // starts the connect. onConnected runs it again.
        resetLocationListener(true); // cause this is a reset after onCreate

        // schedule inexact alarm to record every 30 min a healthcheck
        scheduleHeartBeat();
    }


    // is called every time the service is startet
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // check if service was started after crash , detect by null intent
            if (intent == null || intent.getAction().isEmpty() ||
                    intent.getAction().equals("com.vallalix.android.m_sense.services.BackgroundService.START_BACKGROUND_SERVICE")) {
                Log.d("BackgroundService", "resetLocationListener after restart");
                if (intent != null && intent.getAction() != null) {
                    Log.w("BackgroundService", "intent action: " + intent.getAction());
                } else {
                    Log.w("BackgroundService", "intent action: null");
                }
                resetLocationListener(true);  //cause this is the first reset started from a receiver
            } else {
                String action = intent.getAction();
                int m = -1;
                // Action strings are mapped to numbers first. An unknown action keeps -1 and goes
                // to the default warning.
                switch(action) {
                    case "com.vallalix.android.m_sense.services.BackgroundService.FIRE_DAILY_REMINDER":
                        m = 4;
                        break;
                    case "com.vallalix.android.m_sense.services.BackgroundService.RESET_DAILY_REMINDER":
                        m = 3;
                        break;
                    case "com.vallalix.android.m_sense.services.BackgroundService.HEART_BEAT":
                        m = 2;
                        break;
                    case "com.vallalix.android.m_sense.services.BackgroundService.TRIGGER_WEATHER_FETCHER":
                        m = 1;
                        break;
                    case "com.vallalix.android.m_sense.services.BackgroundService.RESET_LOCATION_LISTNER":
                        m = 0;
                        break;
                }

                switch(m) {
                    case 0:
                        //start resetLocationListener
                        resetLocationListener(false);
                        break;
                    case 1:
                        fetchWeather();
                        break;
                    case 2:
                        recordHeartBeat();
                        break;
                    case 3:
                        scheduleDailyReminder();
                        break;
                    case 4:
                        showReminderNotification(this);
                        break;
                    default:
                        new NonFatalWarning("BackgroundService", "BackgroundService called with unknown intent action: " + intent.getAction());
                        break;
                }
            }
        }catch (Exception ex) {
            Log.d("BackgroundService", "excption in onStartCommand occured"+ex.getMessage());
        }

        // START_STICKY brings the service back with a null intent, which the first branch above
        // handles.
        return START_STICKY; // ensure the service starts new with null intent after crash
    }

    @Override
    public void onDestroy() {
        Log.i("BackgroundService", "onDestroy called");
        if (googleApiClient != null) {
            // disconnect is only called on a connected client.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Functionality for binding this service is not implemented yet.");
    }

    public BackgroundService() {
    }

    /*****
     * Code for Healthcheck
     */

    // 30 minutes for measureing healt
    private static long healthCheckInterval = 1000 * 60 * 30;

    // Preference keys of the health check
    private static final String HEALTH_CHECK_HEART_BEAT_COUNTER = "com.vallalix.android.m_sense.services.BackgroundService.HEALTH_CHECK_HEART_BEAT_COUNTER";
    private static final String HEALTH_CHECK_STARTED_PROPERTIE = "com.vallalix.android.m_sense.services.BackgroundService.HEALTH_CHECK_STARTED_PROPERTIE";
    private static final String HEALTH_CHECK_STOPED_TIME_PROPERTIE = "com.vallalix.android.m_sense.services.BackgroundService.HEALTH_CHECK_STOPED_TIME_PROPERTIE";

    /**
     * Starts a new measuring window: the stop time of 0 means "still running" and the beat counter
     * goes back to 0.
     */
    public static void resetHealthCheck(Context context) {
        long unixTime = System.currentTimeMillis();
        MultiprocessPreferences.Writer writer = MultiprocessPreferences.reader(context).edit();
        writer.putLong(HEALTH_CHECK_STARTED_PROPERTIE, unixTime);
        writer.putLong(HEALTH_CHECK_STOPED_TIME_PROPERTIE, 0);
        writer.putLong(HEALTH_CHECK_HEART_BEAT_COUNTER, 0);
        writer.save();
    }

    public static long getHeartBeatCount(Context context) {
        long counter = MultiprocessPreferences.reader(context).getLong(HEALTH_CHECK_HEART_BEAT_COUNTER, 0);
        return counter;
    }

    public static long getExpectedHeartBeats(Context context) {
        long startTime = MultiprocessPreferences.reader(context).getLong(HEALTH_CHECK_STARTED_PROPERTIE, 0);
        // A stored 0 stop time means the window is still open, so it is measured up to now.
        long stopTime = MultiprocessPreferences.reader(context).getLong(HEALTH_CHECK_STOPED_TIME_PROPERTIE, System.currentTimeMillis());
        if (stopTime == 0) {
            stopTime = System.currentTimeMillis();
        }
        long duration = stopTime - startTime;
        long num_healtchecks = duration / healthCheckInterval;
        return num_healtchecks;
    }

    public static long getHealthCheckStart(Context context) {
        return MultiprocessPreferences.reader(context).getLong(HEALTH_CHECK_STARTED_PROPERTIE, 0);
    }

    public static long getHealthCheckEnd(Context context) {
        long stopTime = MultiprocessPreferences.reader(context).getLong(HEALTH_CHECK_STOPED_TIME_PROPERTIE, 0);
        // Returns now while the window is open. A stored nonzero stop time yields 0, which gives
        // checkHealth a negative duration.
        return stopTime == 0 ? System.currentTimeMillis() : 0;
    }

    private void scheduleHeartBeat() {
        // get the main context
        Context mainContext = this.getApplicationContext();
        // get the receiverIntent
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.vallalix.android.m_sense.services.BackgroundService.HEART_BEAT");
        // interval of the health check
        long setInterval = healthCheckInterval;

        // get the alarmManager
        AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Build a pending intent to start the healthcheck
        PendingIntent pendingIntent = PendingIntent.getService(mainContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Schedule the alarm repeating, but with inaccurate timing
        long startTime = SystemClock.elapsedRealtime(); // start now, measured in elapsed realtime
        Log.d("BackgroundService", "schedule periodic healthCheck Interval: " + setInterval);
        // Setting the alarm again replaces the old one, so running onCreate more than once does
        // not add extra heart beats.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, setInterval, pendingIntent);
    }

    private void recordHeartBeat() {
        // recordHeartbeat
        long counter = MultiprocessPreferences.reader(this).getLong(HEALTH_CHECK_HEART_BEAT_COUNTER, 0);
        counter++;
        // only counts of the heart is beating
        MultiprocessPreferences.reader(this).edit().putLong(HEALTH_CHECK_HEART_BEAT_COUNTER, counter).save();
        // start server sync intent when service is started because it should work all the time
        Intent i = new Intent(this, ServerSyncIntent.class);
        // Each heart beat also starts a server sync, so sync runs about every 30 minutes while the
        // service is alive.
        startService(i);
    }


    /*****
     * Code for Weather
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Connected to Google Play services!
        resetLocationListener(true); // cause this is a reset after onConnected
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * reset=true skips using the cached last location at once. Otherwise it fetches weather for
     * that location before asking for updates.
     */
    private void resetLocationListener(boolean reset) {
        // check if we have location features available at all
        if (!isLocationFeatureAvailable()) {
            // no reschedule needed
            scheduleLocationReset(0);
        }

        // have we rights for allowing location
        if (!LocationHelper.isLocationAvailable(this) || !isUserLoggedIn()) {
            // reschedule with a higher interval
            if (!LocationHelper.isLocationAvailable(this) && isUserLoggedIn()) {
                scheduleLocationReset(noRightsCheckInterval);
            } else {
                scheduleLocationReset(0);
            }
            // stop the periodic weather fetch
            scheduleWeatherFetch(0);
            return;
        }

        // no periodic reset needed while location is available
        scheduleLocationReset(0);
        // fetch the weather periodically
        scheduleWeatherFetch(rightsCheckInterval);
        // location is available, so the user does not have to be asked again
        User.setAskedForLocation(this, false);

        // With the network provider off, only GPS can give fixes, so high accuracy is requested.
        if (isNetworkProviderDisabled()) {
            Log.i("BackgroundService", "setting priority to PRIORITY_HIGH_ACCURACY cause we need it to trigger updates with gps only");
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            Log.i("BackgroundService", "setting priority to PRIORITY_BALANCED_POWER_ACCURACY cause network provider is available  ");
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        // Start the location process
        locationRequest.setInterval(locationInterval).setFastestInterval(fastestLocationInterval);
        // While not connected, connect() is called and onConnected calls this method again to
        // finish.
        if (googleApiClient.isConnected()) {
            Location l = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // use the cached location right away unless this is a reset
            if (l != null && !reset) {
                onLocationChanged(l);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        } else {
            googleApiClient.connect();
        }
    }

    private void fetchWeather() {
        // weather needs location AND be allowed by user
        if (!LocationHelper.isLocationAvailable(this) || !isUserLoggedIn()) {
            return;
        }
        // The client may not be connected yet; the location handed on may be null.
        Location l = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        Intent intent = new Intent()
                .setClass(this, FetchWeatherIntentService.class)
                .putExtra("com.vallalix.android.m_sense.services.FetchWeatherIntentService.LAST_LOCATION_EXTRA", l);
        startService(intent);
    }

    private void scheduleWeatherFetch(long watchLocationRightsInterval) {
        Log.d("BackgroundService", "watchLocationRightsInterval "+watchLocationRightsInterval);

        // Nothing is rescheduled when the interval is unchanged.
        if (currentWeatherFetchInterval == watchLocationRightsInterval) { // Same as current, no action needed
            return;
        }

        // get the main context
        Context mainContext = this.getApplicationContext();
        // get the receiverIntent
        Intent fetchweatherIntent = new Intent(this, BackgroundService.class);
        fetchweatherIntent.setAction("com.vallalix.android.m_sense.services.BackgroundService.TRIGGER_WEATHER_FETCHER");
        AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent fetchweatherIntentPending = PendingIntent.getService(mainContext, 0, fetchweatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Schedule the alarm repeating, but with inaccurate timing
        long startTime = SystemClock.elapsedRealtime(); // start now, measured in elapsed realtime
        // A positive interval sets a repeating alarm; 0 or less cancels it.
        if(watchLocationRightsInterval > 0) {
            Log.d("BackgroundService", "setting checkInterval " + watchLocationRightsInterval);
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, watchLocationRightsInterval, fetchweatherIntentPending);
        } else { //must not run in background - prevent background running
            Log.d("BackgroundService", "setting checkInterval " + watchLocationRightsInterval);
            am.cancel(fetchweatherIntentPending);
        }
        currentWeatherFetchInterval = watchLocationRightsInterval;
    }

    @Override
    public void onLocationChanged(Location location) {
        // new location arrived
        if (location != null) {
            Log.d("BackgroundService", "Location updated:"+location.getAccuracy()+" long: " + location.getLongitude() + " lat: " + location.getLatitude());
            fetchWeather(); // fetch the weather for the last known location
        } else {
            Log.d("BackgroundService", "LocationResult does not contain a LastLocation.");  //Some smartphones atuall doesnt transmit locations in some status, for example on flightmode
        }
    }

    public static boolean hasLocationFeature(Context context) {
        // Check for system support location service
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    private boolean isUserLoggedIn() {
        return User.getAllowsLocationPreference(this);
    }

    private boolean isLocationFeatureAvailable() {
        return hasLocationFeature(this);
    }

    private boolean isNetworkProviderDisabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isDisabled =  !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isDisabled;
    }

    private void scheduleLocationReset(long watchLocationRightsInterval) {
        Log.d("BackgroundService", "watchLocationRightsInterval "+watchLocationRightsInterval);

        if (currentWatchInterval == watchLocationRightsInterval) { // Same as current, no action needed
            return;
        }

        // get the main context
        Context mainContext = this.getApplicationContext();
        // get the receiverIntent
        Intent resetLocationListenerIntent = new Intent(this, BackgroundService.class);
        resetLocationListenerIntent.setAction("com.vallalix.android.m_sense.services.BackgroundService.RESET_LOCATION_LISTNER");
        AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent resetLocationPendingIntent = PendingIntent.getService(mainContext, 0, resetLocationListenerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long startTime = SystemClock.elapsedRealtime(); // start now, measured in elapsed realtime
        // Same rule as in scheduleWeatherFetch: a positive interval repeats, otherwise the alarm
        // is canceled.
        if(watchLocationRightsInterval > 0) { // schedule new interval
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, watchLocationRightsInterval, resetLocationPendingIntent);
        } else { //must not run in background - prevent background running
            am.cancel(resetLocationPendingIntent);
        }
        currentWatchInterval = watchLocationRightsInterval;
    }

    private void scheduleDailyReminder() {
        // A negative value means no reminder and cancels the alarm. Otherwise the value is a
        // millisecond offset into the day, turned into hours and minutes.
        int mreminderTime = User.getScheduledReminderTime(this);
        Context mainContext = this.getApplicationContext();
        AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent fireDailyReminderIntent = new Intent(mainContext, BackgroundService.class);
        fireDailyReminderIntent.setAction("com.vallalix.android.m_sense.services.BackgroundService.FIRE_DAILY_REMINDER");
        PendingIntent resetReminderPendingIntent = PendingIntent.getService(mainContext, 0, fireDailyReminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (mreminderTime >= 0) {
            DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());
            Period reminderOffset = new Interval(0, mreminderTime).toPeriod();
            DateTime todayReminderTime = now.withHourOfDay(reminderOffset.getHours()).withMinuteOfHour(reminderOffset.getMinutes()).withSecondOfMinute(0);
            // When today's time has already passed, the first alarm is moved to the next day.
            if (now.isAfter(todayReminderTime)) {
                todayReminderTime = todayReminderTime.plusDays(1);
            }
            // Repeats daily in wall-clock time. A time zone change needs RESET_DAILY_REMINDER to
            // set it again.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, todayReminderTime.getMillis(), AlarmManager.INTERVAL_DAY, resetReminderPendingIntent);
            Log.d("BackgroundService", "Reminder set to " + todayReminderTime.toString());
        } else { // This code is called multiple times, so we cancel the alarm if existing even if no alarm is set
            am.cancel(resetReminderPendingIntent);
        }
    }

    private void showReminderNotification(Context context) {
        Log.d("BackgroundService", "Showing reminder notification");
        Intent intent = new Intent(context, MainActivity.class);
        // use System.currentTimeMillis() to have a unique ID for the pending intent
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.msense)
                .setContentTitle(context.getString(R.string.status_notification_reminder_title))
                .setContentText(context.getString(R.string.status_notification_reminder_text)).setAutoCancel(true)
                .setContentIntent(pIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // A fixed id of 0 replaces any earlier reminder notification instead of stacking them.
        notificationManager.notify(0, n);
    }
}
