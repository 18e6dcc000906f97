// Stands in for Google Play services' SettingsApi (play-services-location), which needs the Google Play services app these machines lack.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * It reports what Android's LocationManager says of its providers: SUCCESS when a provider the
 * requests can use is on (GPS for high accuracy, else GPS or network), RESOLUTION_REQUIRED with the
 * system's location settings as the fix when such a provider exists but is off, else
 * SETTINGS_CHANGE_UNAVAILABLE.
 */
public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOnly = false;
        for (LocationRequest locationRequest : request.requests) {
            gpsOnly |= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        boolean usable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || (!gpsOnly && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        boolean fixable = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                || (!gpsOnly && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER));
        Status status;
        if (usable) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS, null);
        } else if (fixable) {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null);
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
