/*
 * Declares to DBFlow the schema of the app's one SQLite database. The constructor registers a
 * model adapter for each stored type and one migration for each schema version from 2 to 33, and
 * the overrides give the database's class, name and current version. On an upgrade, DBFlow
 * compares the version stored in the file with getDatabaseVersion() and runs the registered
 * migrations above the stored version, up to the current one, lowest first. The migration list and
 * the version number must therefore change together.
 */
package com.vallalix.android.m_sense.data;

import com.vallalix.android.m_sense.data.migration.FactorDayEndQuery;
import com.vallalix.android.m_sense.data.migration.FactorDayStartQuery;
import com.vallalix.android.m_sense.data.migration.FactorLockedColumn;
import com.vallalix.android.m_sense.data.migration.FactorMandatoryColumns;
import com.vallalix.android.m_sense.data.migration.FactorServerIdColumn;
import com.vallalix.android.m_sense.data.migration.FactorTimestampColumns;
import com.vallalix.android.m_sense.data.migration.FactorTodayEndQuery;
import com.vallalix.android.m_sense.data.migration.FactorTodayStartQuery;
import com.vallalix.android.m_sense.data.migration.FactorVisibilityColumns;
import com.vallalix.android.m_sense.data.migration.FixDeletedChildQtiesMigration;
import com.vallalix.android.m_sense.data.migration.QtiesPatch920Migration;
import com.vallalix.android.m_sense.data.migration.QtyActiveQuery;
import com.vallalix.android.m_sense.data.migration.QtyBeginIndexMigration;
import com.vallalix.android.m_sense.data.migration.QtyCreatedUpdatedColumns;
import com.vallalix.android.m_sense.data.migration.QtyDeletedAtIndexMigration;
import com.vallalix.android.m_sense.data.migration.QtyEndIndexMigration;
import com.vallalix.android.m_sense.data.migration.QtyFactorIdIndexMigration;
import com.vallalix.android.m_sense.data.migration.QtyFactorsetVersionColumn;
import com.vallalix.android.m_sense.data.migration.QtyIdColumns;
import com.vallalix.android.m_sense.data.migration.QtyInactiveQuery;
import com.vallalix.android.m_sense.data.migration.QtyLatestQuery;
import com.vallalix.android.m_sense.data.migration.QtyMarkDeletedQuery;
import com.vallalix.android.m_sense.data.migration.QtyServerQtyIdIndexMigration;
import com.vallalix.android.m_sense.data.migration.QtySyncColumn;
import com.vallalix.android.m_sense.data.migration.QtyTimestampColumns;
import com.vallalix.android.m_sense.data.migration.UserAppVersionColumn;
import com.vallalix.android.m_sense.data.migration.UserAuthColumns;
import com.vallalix.android.m_sense.data.migration.UserDialogUsageColumn;
import com.vallalix.android.m_sense.data.migration.UserFactorsetVersionColumn;
import com.vallalix.android.m_sense.data.migration.UserFlagsColumn;
import com.vallalix.android.m_sense.data.migration.UserSettingsColumns;
import com.vallalix.android.m_sense.data.migration.UserVersionColumns;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.FactorQtyLogAdapter;
import com.vallalix.android.m_sense.data.model.LocationAdapter;
import com.vallalix.android.m_sense.data.model.LogEntryAdapter;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.UserAdapter;
import com.vallalix.android.m_sense.data.model.factors.ActiveFactorAdapter;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorAdapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The database DataPlaceholder stands for, as DBFlow's annotation processor would have generated
 * it: its tables and the migrations that bring an older database up to the current version. Each
 * migration has a version of its own; a column is added before the index or the update that uses
 * it, and the User columns before the migrations that save the User.
 */
public final class DataPlaceholderDatabase extends DatabaseDefinition {

    /**
     * The same holder that keeps the type converters receives each adapter. FlowManager then finds
     * a table's adapter by its model class.
     */
    public DataPlaceholderDatabase(DatabaseHolder holder) {
        addModelAdapter(new FactorQtyAdapter(holder, this), holder);
        addModelAdapter(new FactorQtyLogAdapter(holder, this), holder);
        addModelAdapter(new LocationAdapter(holder, this), holder);
        addModelAdapter(new LogEntryAdapter(holder, this), holder);
        addModelAdapter(new UserAdapter(holder, this), holder);
        addModelAdapter(new ActiveFactorAdapter(holder, this), holder);
        addModelAdapter(new FactorAdapter(holder, this), holder);

        // Example: a database stored at version 24 runs entries 25 to 33, one after another, while
        // one stored at 33 runs none. No entry exists for version 1.
        addMigration(2, new UserSettingsColumns(User.class));
        addMigration(3, new UserDialogUsageColumn(User.class));
        addMigration(4, new FactorVisibilityColumns(Factor.class));
        addMigration(5, new FactorMandatoryColumns(Factor.class));
        addMigration(6, new FactorLockedColumn(Factor.class));
        // Entries 7 to 9, 13, 23, 32 and 33 are built without a model class, unlike the others.
        addMigration(7, new QtyBeginIndexMigration());
        addMigration(8, new QtyEndIndexMigration());
        addMigration(9, new QtyFactorIdIndexMigration());
        addMigration(10, new UserAuthColumns(User.class));
        addMigration(11, new FactorServerIdColumn(Factor.class));
        addMigration(12, new QtyIdColumns(FactorQty.class));
        addMigration(13, new QtyServerQtyIdIndexMigration());
        addMigration(14, new FactorTimestampColumns(Factor.class));
        addMigration(15, new FactorTodayStartQuery(Factor.class));
        addMigration(16, new FactorTodayEndQuery(Factor.class));
        addMigration(17, new FactorDayStartQuery(Factor.class));
        addMigration(18, new FactorDayEndQuery(Factor.class));
        addMigration(19, new QtyTimestampColumns(FactorQty.class));
        addMigration(20, new QtyCreatedUpdatedColumns(FactorQty.class));
        addMigration(21, new QtyActiveQuery(FactorQty.class));
        addMigration(22, new QtyInactiveQuery(FactorQty.class));
        addMigration(23, new QtyDeletedAtIndexMigration());
        addMigration(24, new QtySyncColumn(FactorQty.class));
        addMigration(25, new UserFlagsColumn(User.class));
        addMigration(26, new UserAppVersionColumn(User.class));
        addMigration(27, new UserFactorsetVersionColumn(User.class));
        addMigration(28, new QtyFactorsetVersionColumn(FactorQty.class));
        addMigration(29, new UserVersionColumns(User.class));
        addMigration(30, new QtyMarkDeletedQuery(FactorQty.class));
        addMigration(31, new QtyLatestQuery(FactorQty.class));
        // These two come after every other entry, so on any upgrade they run against the schema
        // that the entries up to 31 leave behind.
        addMigration(32, new FixDeletedChildQtiesMigration());
        addMigration(33, new QtiesPatch920Migration());
    }

    /**
     * Links this definition to the DataPlaceholder class, the key DBFlow uses to look up this
     * database.
     */
    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return DataPlaceholder.class;
    }

    @Override
    public String getDatabaseName() {
        // Name of the SQLite file DBFlow opens. A different name would open a separate, empty
        // database instead of migrating this one.
        return "DataPlaceholder";
    }

    @Override
    public int getDatabaseVersion() {
        // Must be raised together with each new addMigration entry. An upgrade stops at this
        // number, so a migration registered above it never runs.
        return 33;
    }
}
