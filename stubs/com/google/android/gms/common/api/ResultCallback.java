// Stands in for Google Play services' ResultCallback (play-services-basement), which needs the Google Play services app these machines lack.
package com.google.android.gms.common.api;

/**
 * Hears the result of a PendingResult on the main thread.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
