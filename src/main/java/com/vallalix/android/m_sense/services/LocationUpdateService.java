/*
 * Keeps a started service alive that connects to the Google Play services fused location provider
 * and saves each reported fix as a new Location model row. onCreate builds the API client and
 * starts an asynchronous connect. When the connection arrives, onConnected asks for updates about
 * once an hour at balanced power accuracy, but only if coarse location permission is granted.
 * onLocationChanged then copies each fix into the app's model and saves it, and onDestroy
 * disconnects the client. Binding is not supported.
 */
package com.vallalix.android.m_sense.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.vallalix.android.m_sense.util.NonFatalWarning;

/**
 * This class handles the recording of the user's location at regular intervals.
 * To use this service, register it like so:
 *         Intent locationService = new Intent(this, LocationUpdateService.class);
 *         startService(locationService);
 */
public class LocationUpdateService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    /**
     * Created in onCreate and shared by the connection callbacks and onDestroy; location updates
     * are tied to its connection.
     */
    private GoogleApiClient googleApiClient;
    private final String logTag = LocationUpdateService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates the service after killing it and may pass a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i(logTag, "Initialising LocationUpdateService");
        // Connect the google api
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The connect call is asynchronous; the result arrives later through onConnected or
        // onConnectionFailed.
        googleApiClient.connect();

    }

    // Google apis connection functions

    @Override
    public void onDestroy()
    {
        Log.i(logTag, "onDestroy called");
        // The null and connected check keeps disconnect from running when the client was never
        // built or never connected.
        if (googleApiClient != null && googleApiClient.isConnected())
        {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Log.i(logTag, "Location services connected. Starting periodical location requests.");

        // Request fused location updates at a fixed interval
        LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(60 * 60 * 1000)// 1 hour
                .setFastestInterval(10 * 60 * 1000);// 10 minutes

        // Check the location permissions before requesting updates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "No Permission access granted yet!1");
        }

        // Without coarse permission the method returns and no updates are registered until
        // onConnected runs again.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "No Permission access granted yet!2");
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Only logs; this method takes no step to reconnect.
        Log.i(logTag, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        new NonFatalWarning(logTag, "Connection failed. " + connectionResult.toString());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Throwing here makes any attempt to bind fail, so the service can only be started.
        throw new UnsupportedOperationException("Functionality for binding this service is not implemented yet.");
    }

    // Location Update Handler
    @Override
    public void onLocationChanged(Location location)
    {
        if(location == null ) {

            Log.i(logTag,"Location is null");
        } else {

            Log.d(logTag, "Location has changed");

            // The fully qualified name separates the app's Location model from
            // android.location.Location, which is imported as Location.
            com.vallalix.android.m_sense.data.model.Location data = new com.vallalix.android.m_sense.data.model.Location();
            data.setLatitude(location.getLatitude());
            data.setLongitude(location.getLongitude());
            data.setProvider(location.getProvider());
            data.setAccuracy(location.getAccuracy());
            data.setTime(location.getTime());
            // The saved row is flagged as new.
            data.setNew(true);

            Log.i(logTag, "Adding Location to database");
            data.save();
        }
    }
}
