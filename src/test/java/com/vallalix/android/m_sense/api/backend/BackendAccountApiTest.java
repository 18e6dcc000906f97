/*
 * Registers an account with a local BackendServer, saves today's mood entry and syncs it so it
 * gets server ids. It then runs UserAccount.resetServerSyncState and checks that no FactorQty
 * keeps a server id or sync time, that no Factor keeps a server id, and that both of the User's
 * pull markers are back at 0. The server is stopped in an @After method, so a failing test still
 * clears the base URL property and the cached client.
 */
package com.vallalix.android.m_sense.api.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.UserAccount;
import com.vallalix.backend.BackendServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.register;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.startServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.stopServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a deleted account leaves of its sync with the backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendAccountApiTest {
    /**
     * A field so that stop() can reach it; it stays null if the test fails before startServer, a
     * case stopServer skips.
     */
    private BackendServer server;

    @After
    public void stop() {
        stopServer(server);
    }

    /**
     * Runs a single-value query such as a count(*) and returns the first column of its first row,
     * closing the cursor before returning.
     */
    private static int count(String sql) {
        SQLiteDatabase db = DataTestSupport.database();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void aDeletedAccountLeavesNoSyncState() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        // The server is given the factor set version the app has just loaded.
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        FactorQty entry = ((FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood"))
                .getEntry(LocalDate.now(MsenseApplication.getAppTimeZone()), null);
        entry.setValue(7.0);
        entry.save();
        // sync runs the sync service and waits until it has ended and its queued database work is
        // done.
        sync();

        // Precondition: the sync must have given at least one entry a server id, otherwise the
        // reset below would pass without doing anything.
        assertTrue(count("select count(*) from FactorQty where SERVER_QTY_ID is not null") > 0);
        final boolean[] reset = {false};
        // The reset is a transaction whose success callback sets the flag; a one-element array is
        // used because the lambda can only capture an effectively final variable.
        UserAccount.resetServerSyncState().success(transaction -> reset[0] = true).build().execute();
        // await keeps idling the main looper, where the callback lands, until the flag is set.
        await(() -> reset[0]);
        assertEquals(0, count("select count(*) from FactorQty where SERVER_QTY_ID is not null or CLIENT_SYNCED_AT is not null"));
        assertEquals(0, count("select count(*) from Factor where SERVER_FACTOR_ID is not null"));
        assertEquals(0, User.getInstance().getLastFactorPull());
        assertEquals(0, User.getInstance().getLastQtyPull());
    }
}
