// Stands in for Google Play services' LocationServices (play-services-location), which needs the Google Play services app these machines lack.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The entry points of the fused location and the location settings check, both handed on to
 * Android's LocationManager.
 */
public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
