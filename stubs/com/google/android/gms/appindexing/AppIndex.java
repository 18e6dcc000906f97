// Stands in for Google Play services' App Indexing (play-services-appindexing, not served by any registry).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Only the Api token that GoogleApiClient.Builder.addApi takes. Nothing is indexed.
 */
public final class AppIndex {
    public static final Api API = new Api();
}
