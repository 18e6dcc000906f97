/*
 * Adds a TEXT column, FLAGS, to the User table as a one-column DBFlow ALTER TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserFlagsColumn extends AlterTableMigration<User> {

    public UserFlagsColumn(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // The column starts as NULL in rows already stored.
        addColumn(SQLiteType.TEXT, "FLAGS");
    }
}
