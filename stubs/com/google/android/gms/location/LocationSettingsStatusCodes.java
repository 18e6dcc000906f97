// Stands in for Google Play services' LocationSettingsStatusCodes (play-services-location), which needs the Google Play services app these machines lack.
package com.google.android.gms.location;

/**
 * The status codes SettingsApi reports.
 */
public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
