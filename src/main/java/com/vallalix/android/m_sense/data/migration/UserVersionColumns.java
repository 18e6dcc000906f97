/*
 * Adds two User columns, APP_VERSION_OUTDATED as TEXT and FACTORSET_VERSION_OUTDATED as INTEGER,
 * in a DBFlow ALTER TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserVersionColumns extends AlterTableMigration<User> {

    public UserVersionColumns(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // The two columns have different declared types, so each keeps its own SQLite affinity.
        addColumn(SQLiteType.TEXT, "APP_VERSION_OUTDATED");
        addColumn(SQLiteType.INTEGER, "FACTORSET_VERSION_OUTDATED");
    }
}
