// Stands in for Google Play services' Result (play-services-basement), which needs the Google Play services app these machines lack.
package com.google.android.gms.common.api;

/**
 * A result with a Status.
 */
public interface Result {
    Status getStatus();
}
