/*
 * Adds the INTEGER column CURRENT_FACTORSET_VERSION to the User table. The column is queued in
 * onPreMigrate and added when AlterTableMigration runs.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserFactorsetVersionColumn extends AlterTableMigration<User> {

    public UserFactorsetVersionColumn(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Existing user rows read NULL in this column until they are written.
        addColumn(SQLiteType.INTEGER, "CURRENT_FACTORSET_VERSION");
    }
}
