package com.vallalix.android.m_sense.api.backend;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.SparseArray;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.services.ServerSyncIntent;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.UserAccount;
import com.vallalix.backend.BackendServer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement backend for a test and waits for the app's asynchronous work. */
public class BackendTestSupport {

    /** A server with the app's catalogue and the given factor set version; the app is pointed at it. */
    public static BackendServer startServer(int factorsetVersion) throws Exception {
        List<String> globalIds = new ArrayList<>();
        SparseArray<ModelEntry> factors = FactorManager.getInstance().getFactors();
        for (int i = 0; i < factors.size(); i++) {
            // Factors without a global id are left out of the server's catalogue.
            if (factors.valueAt(i).getGlobalId() != null) {
                globalIds.add(factors.valueAt(i).getGlobalId());
            }
        }
        BackendServer server = new BackendServer("1.0.3.5", factorsetVersion, globalIds).start();
        pointAppAt(server);
        // a sync a failed test left running must not hold off the syncs of this one
        ServerSyncIntent.isSyncing = false;
        return server;
    }

    /** Points the app's backend client at the server; the client is built again on its next use. */
    public static void pointAppAt(BackendServer server) {
        System.setProperty(MsenseApiClient.BASE_URL_PROPERTY, server.getBaseUrl());
        // A null client is rebuilt on its next use from the property above.
        MsenseApiClient.apiInterface = null;
    }

    /** Empties the app's database, as a new install finds it, and starts the app again. */
    public static MsenseApplication reinstall() throws Exception {
        DataTestSupport.awaitDatabaseQueue();
        SQLiteDatabase db = DataTestSupport.database();
        // SQLite's own tables and android_metadata are skipped. Only rows are deleted, so the
        // schema stays as the app created it.
        Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name <> 'android_metadata'", null);
        while (tables.moveToNext()) {
            db.execSQL("delete from `" + tables.getString(0) + "`");
        }
        tables.close();
        // The restart makes the singletons read the now empty database.
        return DataTestSupport.restartApp();
    }

    public static void stopServer(BackendServer server) {
        System.clearProperty(MsenseApiClient.BASE_URL_PROPERTY);
        MsenseApiClient.apiInterface = null;
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds: callbacks of calls and transactions land there. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 20 seconds from now.
        long timeout = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > timeout) {
                throw new AssertionError("timed out");
            }
            // Each turn runs the callbacks posted to the main looper, then sleeps 5 milliseconds
            // so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Registers the account through the app and waits for its login. */
    public static void register(MsenseApplication app, String email, String password, String firstName,
                                String lastName) throws Exception {
        final boolean[] done = {false};
        UserAccount.registerUser(app, () -> done[0] = true, email, password, firstName, lastName);
        await(() -> done[0]);
    }

    /** Starts the sync service as the app does and waits until the sync has ended. */
    public static void sync() throws Exception {
        // handleIntent runs the service's work on this thread. The sync can still be running
        // through callbacks afterwards, hence the wait on its flag.
        Robolectric.buildIntentService(ServerSyncIntent.class, new Intent()).handleIntent();
        await(() -> !ServerSyncIntent.isSyncing);
        // The sync's last saves may still be queued, and their callbacks land on the main looper.
        DataTestSupport.awaitDatabaseQueue();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
