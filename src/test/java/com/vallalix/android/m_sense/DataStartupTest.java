/*
 * Stops the app, listens for the init-done broadcast and starts the app again. It then checks the
 * initialized flag, a single broadcast, the model tables in sqlite_master, Factor rows with no
 * repeated GLOBAL_ID and a count equal to FactorManager's, the headache's pain intensity entry, a
 * non-empty selectable list and the migration flag. The receiver must be registered before
 * startApp, because startApp idles the main looper and that delivers the broadcast.
 */
package com.vallalix.android.m_sense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataStartupTest {

    @Test
    public void startupCreatesTheDatabaseLoadsTheCatalogueAndAnnouncesItself() throws Exception {
        // stopApp clears the LocalBroadcastManager instance, so the receiver below registers with
        // the new manager that startup will then broadcast through.
        DataTestSupport.stopApp();
        final List<Intent> initDone = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initDone.add(intent);
            }
        }, new IntentFilter("com.vallalix.android.m_sense.receivers.APPLICATION_INIT_DONE"));

        DataTestSupport.startApp();

        assertTrue(MsenseApplication.isInitialized());
        // Exactly one broadcast is expected, so a startup that announces itself twice fails here.
        assertEquals(1, initDone.size());

        SQLiteDatabase db = DataTestSupport.database();
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // containsAll tolerates extra tables such as sqlite_sequence; the list of found tables is
        // the failure message.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "Factor", "FactorQty", "User", "ActiveFactor", "LogEntry", "FactorQtyLog", "Location")));

        // every factor of the catalogue is stored once and typed by its type code
        cursor = db.rawQuery("select count(*), count(distinct GLOBAL_ID) from Factor", null);
        cursor.moveToFirst();
        int stored = cursor.getInt(0);
        assertEquals(stored, cursor.getInt(1));
        cursor.close();
        FactorManager manager = FactorManager.getInstance();
        // The manager must hold as many factors as the table has rows, one loaded object per
        // stored factor.
        assertEquals(stored, manager.getFactors().size());
        Headache headache = manager.getHeadache();
        assertEquals("headache_pain_intensity", headache.getPainIntensity().getGlobalId());
        assertFalse(manager.getSelectableFactors().isEmpty());
        assertTrue(MsenseApplication.isMigrationDone());
    }
}
