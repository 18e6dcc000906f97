// Stands in for Google Play services' PendingResult (play-services-basement), which needs the Google Play services app these machines lack.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in APIs know their result at once; like the real one it is handed to the callback on
 * the main thread.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
