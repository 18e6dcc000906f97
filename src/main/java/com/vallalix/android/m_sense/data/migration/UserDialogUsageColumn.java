/*
 * Adds the INTEGER column USAGE_LAST_TIME_START_DIALOG to the User table through a DBFlow ALTER
 * TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserDialogUsageColumn extends AlterTableMigration<User> {

    public UserDialogUsageColumn(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // No default is set, so SQLite gives the column NULL in rows already stored.
        addColumn(SQLiteType.INTEGER, "USAGE_LAST_TIME_START_DIALOG");
    }
}
