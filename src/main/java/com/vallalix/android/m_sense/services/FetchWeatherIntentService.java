/*
 * Fetches a weather forecast for the location carried in the intent and records it into every
 * numeric factor, then broadcasts the days whose data changed. The handler passes through several
 * gates in order: connectivity, a thirty-minute throttle kept in multiprocess preferences, a
 * missing location, and a location older than 24 hours. The throttle timestamp is written before
 * the age check and before the fetch, so a stale location or an empty fetch still uses up the
 * window. Recording runs inside an asynchronous DBFlow transaction whose success callback sends
 * the CACHE_INVALID broadcast.
 */
package com.vallalix.android.m_sense.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vallalix.android.m_sense.api.weather.RetrofitWeatherHttpClient;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.model.Weather;
import com.vallalix.android.m_sense.data.model.factors.complex.NumericFactor;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.MultiprocessPreferences;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.LocalDate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FetchWeatherIntentService extends IntentService
{
    private String logTag = FetchWeatherIntentService.class.getSimpleName();

    public FetchWeatherIntentService()
    {
        super("FetchWeatherIntentService");
    }

    /**
     * Set in onCreate, so isNetworkConnected relies on onCreate having run first, which the
     * service lifecycle ensures before onHandleIntent.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Overwritten on every isNetworkConnected call; it holds only the most recent lookup.
     */
    private NetworkInfo activeNetworkInfo;


    /**
     * Obtains the connectivity manager used for the network check.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @param intent Carries the last known location; the weather forecast for it is fetched and stored.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // This returns early only when offline and the data has been migrated. Otherwise
        // processing continues without a connection.
        if (!this.isNetworkConnected() && MsenseApplication.isMigrationDone()) {
            Log.d(logTag, "Weather data could not be fetched because there is no connection to the internet.");
            return;
        }


        // Return if the last request was made less than half
        // an hour ago.
        long curTimestamp = System.currentTimeMillis();
        // The default of 0 makes the very first request pass the throttle.
        long lastTimestamp = MultiprocessPreferences
                .reader(getApplicationContext())
                .getLong("com.vallalix.android.m_sense.services.BackgroundService.LAST_WEATHER_REQUEST", 0L);

        // 1800000 ms is 30 minutes. If the last request was at 10:00:00 and now is 10:20:00, the
        // difference is 1200000, which is less than the limit, so the method returns.
        if (curTimestamp - lastTimestamp < 1800000L)
        {
            return;
        }

        // The location arrives as a Parcelable extra under this key; a null value means the caller
        // found no new fix.
        Location location = intent.getExtras().getParcelable("com.vallalix.android.m_sense.services.FetchWeatherIntentService.LAST_LOCATION_EXTRA");

        if (location == null) {
            Log.d(logTag, "No new location found. Weather data not fetched.");
            return;
        }

        // An IllegalArgumentException from the preference write is logged, and the fetch still
        // goes ahead without the updated timestamp.
        try {
            MultiprocessPreferences.reader(getApplicationContext())
                    .edit()
                    .putLong("com.vallalix.android.m_sense.services.BackgroundService.LAST_WEATHER_REQUEST", curTimestamp)
                    .apply();
        } catch (IllegalArgumentException e) {
            MsenseApplication.getInstance().logError(e);
        }

        // Ignore locations that are 24 hours old or older
        if (Hours.hoursBetween(new DateTime(location.getTime(), DateTimeZone.UTC), DateTime.now(DateTimeZone.UTC)).getHours() >= 24) {
            new NonFatalWarning(logTag, " Last location is older than 24 Hours and get ignored!");
            return;
        }

        // A null result skips recording and the broadcast; the timestamp written above still
        // blocks retries for thirty minutes.
        final List<Weather> forecasts = RetrofitWeatherHttpClient.getWeatherForecast((MsenseApplication)getApplicationContext(), location.getLatitude(), location.getLongitude());
        if (forecasts != null)
        {
            Log.d(logTag, "Processing " + forecasts.size() + " weather entries..");
            // Filled inside the transaction and read in the success callback, which DBFlow runs
            // only after execute has finished.
            final List<LocalDate> days = new ArrayList<>();
            Transaction transaction = FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new com.raizlabs.android.dbflow.structure.database.transaction.ITransaction()
            {
                @Override
                public void execute(DatabaseWrapper modelAdapter)
                {
                    // Each numeric factor writes its measurements through the transaction's
                    // DatabaseWrapper and returns the days it changed; the contains check keeps
                    // each day in the list once.
                    for (Object factor : FactorManager.getInstance().getFactorsOfType(NumericFactor.class).values())
                    {
                        for (LocalDate changedDay : ((NumericFactor) factor).recordMeasurements(forecasts, modelAdapter)) {
                            if (!days.contains(changedDay)) {
                                days.add(changedDay);
                            }
                        }
                    }
                }
            }).success(new Transaction.Success()
            {
                @Override
                public void onSuccess(Transaction transaction)
                {
                    Intent cacheInvalidIntent = new Intent("com.vallalix.android.m_sense.receivers.CACHE_INVALID");
                    // toArray yields an Object[], which is Serializable, so the whole list of days
                    // travels as one extra.
                    cacheInvalidIntent.putExtra("DAYS_CHANGED", (Serializable) days.toArray());
                    sendBroadcast(cacheInvalidIntent);
                    Log.d(logTag, "Intent " + cacheInvalidIntent.getAction() + " sent.");
                }
            }).error(new Transaction.Error()
            {
                @Override
                public void onError(Transaction transaction, Throwable error)
                {
                    // On failure only the error is logged, and no invalidation broadcast is sent.
                    MsenseApplication.getInstance().logError(error);
                    transaction.cancel();
                }
            }).build();
            // Because the transaction is asynchronous, onHandleIntent can return before the
            // measurements are stored.
            transaction.execute();
        }
    }

    /**
     * Check if the device is connected or connecting to the internet.
     *
     * @return True, if the device is connected or connecting to the internet.
     */
    private boolean isNetworkConnected()
    {
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }
}
