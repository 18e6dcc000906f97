// Stands in for DBFlow's DatabaseDefinition (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One SQLite database: its name, version, tables (model adapters) and migrations. A new database
 * gets every table from the adapters' creation queries; an older one gets the missing tables and
 * then the migrations registered for each version above its own, in version order and, within a
 * version, in the order they were added. Asynchronous transactions run one after another on one
 * background thread.
 */
public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<BaseMigration>> migrations = new TreeMap<>();

    private SQLiteOpenHelper helper;
    private AndroidDatabase database;
    // the database being created or upgraded, for the thread that does it
    private AndroidDatabase openingDatabase;
    private Thread openingThread;
    private ExecutorService transactionQueue;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addMigration(int version, BaseMigration migration) {
        List<BaseMigration> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    /**
     * Runs the transaction now on the calling thread inside one database transaction; an
     * exception rolls it back and is thrown on.
     */
    public void executeTransaction(ITransaction transaction) {
        AndroidDatabase wrapper = (AndroidDatabase) getWritableDatabase();
        SQLiteDatabase db = wrapper.getDatabase();
        db.beginTransaction();
        try {
            transaction.execute(wrapper);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ExecutorService getTransactionQueue() {
        if (transactionQueue == null) {
            transactionQueue = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "DBFlow Transaction Queue " + getDatabaseName());
                thread.setDaemon(true);
                return thread;
            });
        }
        return transactionQueue;
    }

    public DatabaseWrapper getWritableDatabase() {
        synchronized (this) {
            if (openingThread == Thread.currentThread()) {
                return openingDatabase;
            }
            if (helper == null) {
                helper = new Helper(getDatabaseName() + ".db", getDatabaseVersion());
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        synchronized (this) {
            if (database == null || database.getDatabase() != db) {
                database = new AndroidDatabase(db);
            }
            return database;
        }
    }

    synchronized void close() {
        if (transactionQueue != null) {
            transactionQueue.shutdownNow();
            transactionQueue = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
            database = null;
        }
    }

    private synchronized void setOpening(SQLiteDatabase db) {
        openingDatabase = db == null ? null : new AndroidDatabase(db);
        openingThread = db == null ? null : Thread.currentThread();
    }

    private void createTables(SQLiteDatabase db) {
        for (ModelAdapter adapter : modelAdapters.values()) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    private class Helper extends SQLiteOpenHelper {

        Helper(String name, int version) {
            super(FlowManager.getContext(), name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            setOpening(db);
            try {
                createTables(db);
                for (Map.Entry<Integer, List<BaseMigration>> entry : migrations.entrySet()) {
                    if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                        for (BaseMigration migration : entry.getValue()) {
                            // DBFlow also calls onPostMigrate after each migrate; this stub never
                            // does.
                            migration.onPreMigrate();
                            migration.migrate(openingDatabase);
                        }
                    }
                }
            } finally {
                setOpening(null);
            }
        }
    }
}
