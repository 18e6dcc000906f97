// Stands in for Google Play services' fused LocationListener (play-services-location), which needs the Google Play services app these machines lack.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Hears the locations that FusedLocationProviderApi.requestLocationUpdates asks for.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
