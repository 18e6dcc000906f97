// Stands in for Google Play services' Api (play-services-base), which needs the Google Play services app these machines lack.
package com.google.android.gms.common.api;

/**
 * A token that GoogleApiClient.Builder.addApi takes. The stand-in client needs nothing from it.
 */
public final class Api {
}
