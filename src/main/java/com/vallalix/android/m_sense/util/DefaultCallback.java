package com.vallalix.android.m_sense.util;

import com.raizlabs.android.dbflow.structure.b.a.f;

/**
 * Transaction callback that turns success and error into two overridable hooks.
 */
public class DefaultCallback implements f.b, f.c {

    public DefaultCallback() {
    }

    @Override
    public void a(f transaction) {
        onDone();
    }

    @Override
    public void a(f transaction, Throwable error) {
        // Called on the transaction before the error hook runs.
        transaction.c();
        handleError(error);
    }


//************* overridable hooks ***********
    public void handleError(Throwable error) {
        // No handling by default...
    }

    // aka onSuccess
    public void onDone() {
        // No done by default...
    }

}
