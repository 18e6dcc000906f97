package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorAdapter;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.NumericFactor;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class handles migration work when app is upgraded from older version to new version.
 */

public class AppUpgrader {

    private static final String logTag = AppUpgrader.class.getSimpleName();

    /**
     * If the application is updated, the user data database needs to be migrated.
     * The saved app version is used to check if an upgrade has occurred.
     */
    public static void migrate(Context context, DatabaseWrapper wrapper) {
        /**
         * Define new versions here.
         * Each block runs when the saved version is lower than its version and the current version is not.
         */
        if (!MsenseApplication.isMigrationDone()) {

            // Runs on every start in this branch, before any version check.
            clearLegacyTables(wrapper);

            // get the last version for which the initial migration was done, "1.0.0.0" is the default value
            String lastDoneAutoMigrationVersion;

            // The migrated app version is null for a fresh install or for data from before
            // versions were saved.
            if(User.getInstance().getMigratedAppVersion() == null) {

                if (User.getInstance().getIntroShownAt() != 0 || User.getInstance().getStoredTimestamp() != 0) {
                    // App was used before a version was saved
                    lastDoneAutoMigrationVersion = "1.0.0.0";
                }
                else {
                    // New install without old local data
                    User.getInstance().setMigratedAppVersion("1.0.3.5", wrapper);
                    // A fresh install has nothing to migrate, so only the current version is
                    // stored.
                    return;
                }

            } else {
                lastDoneAutoMigrationVersion = User.getInstance().getMigratedAppVersion();

                // Activate AppUpdateInfoDialog
                User.getInstance().addFlag("show_update_info_dialog", wrapper);
            }

            final Version SAVED_APP_VERSION = new Version(lastDoneAutoMigrationVersion);

            final Version CURRENT_INITIAL_MIGRATION_VERSION = new Version("1.0.3.5");
            final Version V_1_0_0_7 = new Version("1.0.0.7");
            final Version V_1_0_0_8 = new Version("1.0.0.8");
            final Version V_1_0_0_9 = new Version ("1.0.0.9");
            final Version V_1_0_1 = new Version ("1.0.1");
            final Version V_1_0_3 = new Version ("1.0.3");
            final Version V_1_0_3_2 = new Version ("1.0.3.2");

            // Each block runs only when the saved version is older than its version and the
            // current target is at least that version, so an upgrade across several versions runs
            // every skipped block in order.
            if (SAVED_APP_VERSION.compareVersion(V_1_0_0_7) < 0 && CURRENT_INITIAL_MIGRATION_VERSION.compareVersion(V_1_0_0_7) >= 0) {
                User.getInstance().setAllowsLocation(context, User.getInstance().isAllowsLocation(), wrapper);
            }

            if (SAVED_APP_VERSION.compareVersion(V_1_0_0_8) < 0 && CURRENT_INITIAL_MIGRATION_VERSION.compareVersion(V_1_0_0_8) >= 0) {
                // Re-save all entries
                resaveEntries(wrapper);
                // Enable new factor
                FactorManager.getInstance().enableFactor((FactorBase) FactorManager.getInstance().getFactorByGlobalId(context.getString(R.string.factor_globalId_day_liquid_intake)));
                // re-apply the reminder settings
                User.getInstance().setReminderActive(context, User.getInstance().isReminderActive(), wrapper);
                User.getInstance().setReminderTime(context, User.getInstance().getReminderTime(), wrapper);
            }

            if (SAVED_APP_VERSION.compareVersion(V_1_0_0_9) < 0 && CURRENT_INITIAL_MIGRATION_VERSION.compareVersion(V_1_0_0_9) >= 0) {
                // Trigger the data health check
                User.getInstance().addFlag("FLAG_TRIGGER_DATA_HEALTH_CHECK");
            }

            if (SAVED_APP_VERSION.compareVersion(V_1_0_1) < 0 && CURRENT_INITIAL_MIGRATION_VERSION.compareVersion(V_1_0_1) >= 0) {
                long firstFactorId = queryFirstFactorId(wrapper);
                long firstEntryId = queryFirstEntryId(wrapper);

                // When not logged in, a language is set, factor data exists and no start date is stored, store the queried values and add the login fix flag
                if (!User.getInstance().hasAuthToken() && (User.getInstance().getEmail() != null) && (firstFactorId != 0L) && (User.getInstance().getLastFactorPull() == 0L)) {
                    User.getInstance().setLastFactorPull(firstFactorId, wrapper);
                    User.getInstance().setLastQtyPull(firstEntryId, wrapper);
                    User.getInstance().addFlag("FLAG_LOGIN_FIX", wrapper);

                    new NonFatalInfoMsg(logTag, "FLAG_LOGIN_FIX was added");
                }
            }

            if (SAVED_APP_VERSION.compareVersion(V_1_0_3) < 0 && CURRENT_INITIAL_MIGRATION_VERSION.compareVersion(V_1_0_3) >= 0) {
                User.getInstance().addFlag("show_update_info_dialog", wrapper);
                resaveEntries(wrapper);

                // Re-store the quantities of numeric factors dated 2016-12-31
                Map<Integer, NumericFactor> numericFactors = FactorManager.getInstance().getFactorsOfType(NumericFactor.class);
                int[] localIds = new int[numericFactors.values().size()];
                int i = 0;
                for (NumericFactor numericFactor : numericFactors.values()) {
                    localIds[i] = numericFactor.getLocalId();
                    i++;
                }
                // Selects quantities of numeric factors whose begin date matches 20161231 and
                // stores each again through its factor.
                List<FactorQty> faultyQuantities = SQLite.select(new IProperty[0]).from(FactorQty.class).where(new SQLCondition[]{FactorQtyAdapter.factorId.in(0, localIds)}).and(FactorQtyAdapter.beginLocalDate.is(20161231)).queryList(wrapper);

                for (FactorQty qty : faultyQuantities) {
                    NumericFactor factor = numericFactors.get(qty.getFactorId());
                    // Factors that are not Storable are skipped, and so is a null from the map.
                    if (factor instanceof Storable) {
                        ((Storable) factor).computeValue(qty, wrapper);
                        qty.save(wrapper);
                    }
                }
            }

            // Only accounts whose auth token carries one of these ids get their server sync data
            // cleared; a missing or non-numeric "uId" claim makes Integer.valueOf throw here.
            if (SAVED_APP_VERSION.compareVersion(V_1_0_3_2) < 0 && CURRENT_INITIAL_MIGRATION_VERSION.compareVersion(V_1_0_3_2) >= 0) {
               // User ids whose server sync data is reset
                List<Integer> faultyUserList = Arrays.asList(
                        1968, 2721, 3863, 3864, 3865, 3867, 3868, 3869, 3870, 3871,
                        3872, 3873, 3874, 3875, 3876, 4161, 4162, 4163, 4164, 4165, 4166,
                        4167, 4168, 4169
                );

                if (User.getInstance().getAuthToken() != null) {
                    String claim = JwtUtil.getClaimString(User.getInstance().getAuthToken(), "uId");
                    Integer userId = Integer.valueOf(claim);

                    if(faultyUserList.contains(userId)) {
                        User.getInstance().setLastFactorPull(0, wrapper);
                        User.getInstance().setLastQtyPull(0, wrapper);

                        // Nulling the server ids and sync timestamps makes every local row look
                        // unsynced, so the next sync uploads it again.
                        wrapper.execSQL("UPDATE FACTORQTY SET SERVER_QTY_ID = null, " +
                                        "SERVER_PARENT_QTY_ID = null, " +
                                        "SERVER_CREATED_AT = null, " +
                                        "SERVER_UPDATED_AT = null, " +
                                        "SERVER_DELETED_AT = null, " +
                                        "CLIENT_SYNCED_AT = null"
                        );

                        wrapper.execSQL("UPDATE FACTOR SET SERVER_FACTOR_ID = null, " +
                                "SERVER_CREATED_AT = null, " +
                                "SERVER_UPDATED_AT = null, " +
                                "SERVER_DELETED_AT = null, " +
                                "CLIENT_SYNCED_AT = null"
                        );

                        new NonFatalInfoMsg(logTag, "Server database data reset for user " + userId);
                    }
                }
            }

            // Saves new app version for next migration
            if (User.getInstance().getMigratedAppVersion() == null || !User.getInstance().getMigratedAppVersion().equals("1.0.3.5")) {
                User.getInstance().setMigratedAppVersion("1.0.3.5", wrapper);
            }


        }
    }

    // drops the legacy indexes of the FactorQty table
    private static void clearLegacyTables(DatabaseWrapper wrapper) {
        FactorQtyAdapter.serverQtyIdIndex.drop(wrapper);
        FactorQtyAdapter.beginIndex.drop(wrapper);
        FactorQtyAdapter.endIndex.drop(wrapper);
        FactorQtyAdapter.deletedAtIndex.drop(wrapper);
        FactorQtyAdapter.factorIdIndex.drop(wrapper);
    }

    /**
     * All known entries are saved again to fix old incorrect data.
     */
    private static void resaveEntries(DatabaseWrapper wrapper) {
        SparseArray<FactorQty> entries = HealthDataStore.getInstance().getEntriesById();
        for (int i = 0; i < entries.size(); i++) {
            FactorQty qty = entries.valueAt(i);
            // The null second argument makes computeValue skip its own save; saveNow persists each entry
            // below.
            FactorManager.getInstance().getHeadache().computeValue(qty, null);
            // Only the last entry is saved with the flag set
            if (i == entries.size() - 1) {
                qty.saveNow(true, wrapper);
            }
            else {
                qty.saveNow(false, wrapper);
            }
        }
    }

    public static long queryFirstFactorId(DatabaseWrapper wrapper) {
        Cursor cursor = SQLite
                .select(Method.max(new IProperty[]{FactorAdapter.serverUpdatedAt}))
                .from(Factor.class).query(wrapper);

        // 0 is returned when the cursor is null or the table is empty; the 1.0.1 block treats 0 as
        // "no factor data".
        long firstId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstId = cursor.getLong(0);
            }
            cursor.close();
        }
        return firstId;
    }

    public static long queryFirstEntryId(DatabaseWrapper wrapper) {
        Cursor cursor = SQLite
                .select(Method.max(new IProperty[]{FactorQtyAdapter.serverUpdatedAt}))
                .from(FactorQty.class).query(wrapper);

        long firstId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstId = cursor.getLong(0);
            }
            cursor.close();
        }
        return firstId;
    }
}
