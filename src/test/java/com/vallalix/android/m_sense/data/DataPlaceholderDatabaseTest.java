/*
 * Writes a version-1 database file by hand, with User, Factor and FactorQty tables and one row in
 * each, then lets FlowManager open it, which upgrades it to version 33. It checks that each model
 * table has the same column names as a table made from its adapter's creation query, and that
 * FactorQty has exactly the listed named indexes. It also checks that the old rows survive with
 * the values the migrations gave them. The test runs on a plain Application, so the app's onCreate
 * does not open or create the database before the hand-made file is in place.
 */
package com.vallalix.android.m_sense.data;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyLog;
import com.vallalix.android.m_sense.data.model.LogEntry;
import com.vallalix.android.m_sense.data.model.Location;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.ActiveFactor;
import com.vallalix.android.m_sense.data.model.factors.Factor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/**
 * The app's database as FlowManager opens it after an upgrade from the first version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataPlaceholderDatabaseTest {
    /**
     * The seven model classes compared; each one's simple name is used as its table name in
     * columns().
     */
    private static final List<Class<?>> TABLES = Arrays.asList(FactorQty.class, FactorQtyLog.class, Location.class,
            LogEntry.class, User.class, ActiveFactor.class, Factor.class);

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The User singleton is cleared so that a user cached by an earlier test in the same
        // process does not stand in for the migrated row.
        ReflectionHelpers.setStaticField(User.class, "instance", null);
    }

    /**
     * FlowManager.init sets up the databases, and getWritableDatabase inside database() opens the
     * file, which runs the upgrade from the stored version.
     */
    private SQLiteDatabase open() {
        FlowManager.init(new FlowConfig.Builder(context).build());
        return DataTestSupport.database();
    }

    /**
     * Collects the first column of each row into a sorted set, so results compare independently of
     * row order and duplicates collapse.
     */
    private static Set<String> query(SQLiteDatabase db, String sql, String... args) {
        Set<String> result = new TreeSet<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    private static String columns(SQLiteDatabase db, Class<?> table) {
        return query(db, "SELECT name FROM pragma_table_info(?)", table.getSimpleName()).toString();
    }

    @Test
    public void anOlderDatabaseIsUpgradedAndKeepsItsRows() {
        // The file must carry the name FlowManager opens for DataPlaceholder, otherwise the
        // upgrade would not see these tables and rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DataPlaceholder.db"), null);
        old.execSQL("CREATE TABLE `User`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`PREF_LOCATION_ALLOWED` INTEGER)");
        old.execSQL("CREATE TABLE `Factor`(`FACTOR_ID` INTEGER PRIMARY KEY AUTOINCREMENT,`GLOBAL_ID` TEXT,`NAME` TEXT NOT NULL,"
                + "`COLOR` INTEGER NOT NULL,`ICON_RESOURCE_NAME` TEXT NOT NULL,`CATEGORY` TEXT,`TYPE_CODE` TEXT NOT NULL,"
                + "`INSTRUCTION` TEXT,`INFO` TEXT)");
        old.execSQL("CREATE TABLE `FactorQty`(`FACTOR_QTY_ID` INTEGER PRIMARY KEY AUTOINCREMENT,`PARENT_QTY_ID` INTEGER,"
                + "`FACTOR_ID` INTEGER NOT NULL,`BEGIN_TS_UTC` INTEGER NOT NULL,`BEGIN_TS_TIMEZONE` TEXT NOT NULL,"
                + "`END_TS_UTC` INTEGER NOT NULL,`END_TS_TIMEZONE` TEXT NOT NULL,`BEGIN_LOCAL_DATE` INTEGER NOT NULL,"
                + "`END_LOCAL_DATE` INTEGER NOT NULL,`VALUE` REAL,`TEXTUAL_VALUE` TEXT,`DELETED` INTEGER,`FACTOR_NAME` TEXT)");
        old.execSQL("INSERT INTO `User`(`PREF_LOCATION_ALLOWED`) VALUES (?)", new Object[]{1});
        old.execSQL("INSERT INTO `Factor`(`NAME`,`COLOR`,`ICON_RESOURCE_NAME`,`TYPE_CODE`) VALUES (?,?,?,?)",
                new Object[]{"Eigener", 1, "icon", "DayYesNo"});
        old.execSQL("INSERT INTO `FactorQty`(`PARENT_QTY_ID`,`FACTOR_ID`,`BEGIN_TS_UTC`,`BEGIN_TS_TIMEZONE`,`END_TS_UTC`,"
                + "`END_TS_TIMEZONE`,`BEGIN_LOCAL_DATE`,`END_LOCAL_DATE`,`VALUE`) VALUES (?,?,?,?,?,?,?,?,?)",
                new Object[]{0, 1, 1000, "UTC", 1000, "UTC", 20170101, 20170101, 2.5});
        // A stored version of 1 is what makes FlowManager run every migration up to the current
        // one.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = open();

        assertEquals(33, db.getVersion());
        // A null path gives an in-memory database used only to build the reference tables.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        for (Class<?> table : TABLES) {
            fresh.execSQL(FlowManager.getModelAdapter(table).getCreationQuery());
            // A column missing from or left over in an upgraded table makes the two name lists
            // differ.
            assertEquals(columns(fresh, table), columns(db, table));
        }
        // sql IS NOT NULL leaves out the indexes SQLite makes itself for PRIMARY KEY and UNIQUE
        // constraints, whose sql is null.
        assertEquals(new TreeSet<>(Arrays.asList("beginIndex", "deletedAtIndex", "endIndex", "factorIdIndex", "serverQtyIdIndex")),
                query(db, "SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'FactorQty' AND sql IS NOT NULL"));
        // the rows are kept and the update migrations ran over them
        assertEquals("[1000|1001|null|2.5]", query(db, "SELECT BEGIN_TS_UTC || '|' || END_TS_UTC || '|' || IFNULL(PARENT_QTY_ID, 'null')"
                + " || '|' || VALUE FROM FactorQty").toString());
        // The factor inserted without timestamps must come out with a positive creation time and a
        // non-null update time zone.
        assertEquals("[1]", query(db, "SELECT count(*) FROM Factor WHERE NAME = ? AND CLIENT_CREATED_AT > 0"
                + " AND CLIENT_UPDATED_AT_TIMEZONE IS NOT NULL", "Eigener").toString());
        // The User row keeps its PREF_LOCATION_ALLOWED of 1 and ends with FLAGS holding exactly
        // fixDeletedChildQties.
        assertEquals("[1|fixDeletedChildQties]", query(db, "SELECT PREF_LOCATION_ALLOWED || '|' || FLAGS FROM User").toString());
    }
}
