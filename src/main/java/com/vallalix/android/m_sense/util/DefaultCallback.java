/*
 * Adapts DBFlow transaction success and error callbacks into two hooks that subclasses override.
 * Success calls onDone; error cancels the transaction and then calls handleError. Both hooks do
 * nothing by default.
 */
package com.vallalix.android.m_sense.util;

import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

public class DefaultCallback implements Transaction.Error, Transaction.Success {

    public DefaultCallback() {
    }

    @Override
    public void onSuccess(Transaction transaction) {
        onDone();
    }

    @Override
    public void onError(Transaction transaction, Throwable error) {
        transaction.cancel();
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
