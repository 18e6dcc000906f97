// Stands in for DBFlow's Transaction (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import java.util.concurrent.Future;

/**
 * An ITransaction with callbacks. execute() queues it on the database's transaction thread,
 * where it runs inside one database transaction; cancel() drops it if it has not started yet.
 * The success or error callback then runs on the main thread, or on the transaction thread when
 * the builder asked for that. A failure with no error callback is logged.
 */
public final class Transaction {

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private final ITransaction transaction;
    private final DatabaseDefinition databaseDefinition;
    private final Success success;
    private final Error error;
    private final boolean runCallbacksOnSameThread;
    private Future<?> future;

    Transaction(Builder builder) {
        transaction = builder.transaction;
        databaseDefinition = builder.databaseDefinition;
        success = builder.success;
        error = builder.error;
        runCallbacksOnSameThread = builder.runCallbacksOnSameThread;
    }

    public synchronized void execute() {
        future = databaseDefinition.getTransactionQueue().submit(this::executeSync);
    }

    public synchronized void cancel() {
        if (future != null) {
            future.cancel(false);
        }
    }

    private void executeSync() {
        try {
            databaseDefinition.executeTransaction(transaction);
        } catch (final Throwable t) {
            if (error != null) {
                runCallback(() -> error.onError(this, t));
            } else {
                Log.e("DBFlow", "A transaction failed", t);
            }
            return;
        }
        if (success != null) {
            runCallback(() -> success.onSuccess(this));
        }
    }

    private void runCallback(Runnable callback) {
        if (runCallbacksOnSameThread) {
            callback.run();
        } else {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public static final class Builder {
        final ITransaction transaction;
        final DatabaseDefinition databaseDefinition;
        Success success;
        Error error;
        boolean runCallbacksOnSameThread;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Builder runCallbacksOnSameThread(boolean runCallbacksOnSameThread) {
            this.runCallbacksOnSameThread = runCallbacksOnSameThread;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
