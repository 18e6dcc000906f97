/*
 * Reports whether location data can be obtained: the context must be non-null, fine or coarse
 * location permission must be granted, and the GPS or network provider must be enabled. A null
 * context creates a NonFatalWarning and yields false rather than throwing.
 */
package com.vallalix.android.m_sense.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class LocationHelper {

    public static boolean isLocationAvailable(Context context) {
        if (context == null) {
            // The warning object is created, not thrown, and control falls through to return
            // false.
            new NonFatalWarning("LocationHelper", "Context null when calling");
        } else if (hasLocationPermission(context) && isGpsOrNetworkEnabled(context)) {
            return true;
        }

        return false;
    }

    private static boolean hasLocationPermission(Context context) {
        // Either permission is enough, so coarse-only access still counts as available.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
               || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean isGpsOrNetworkEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reached only once a permission is granted; a device with only the network provider on
        // still returns true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
