// Stands in for Google Play services' LocationSettingsResult (play-services-location), which needs the Google Play services app these machines lack.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The outcome of SettingsApi.checkLocationSettings.
 */
public final class LocationSettingsResult implements Result {
    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
