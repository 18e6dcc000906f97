/*
 * Adds a TEXT column, APP_VERSION, to the User table when DBFlow runs this ALTER TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserAppVersionColumn extends AlterTableMigration<User> {

    public UserAppVersionColumn(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Users stored before this runs get NULL in the new column.
        addColumn(SQLiteType.TEXT, "APP_VERSION");
    }
}
