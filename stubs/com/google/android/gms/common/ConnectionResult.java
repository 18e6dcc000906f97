// Stands in for Google Play services' ConnectionResult (play-services-basement), which needs the Google Play services app these machines lack.
package com.google.android.gms.common;

/**
 * The type that GoogleApiClient.OnConnectionFailedListener receives. The stand-in client never
 * fails to connect, so nothing creates one.
 */
public final class ConnectionResult {
}
