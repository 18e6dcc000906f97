/*
 * Adds eight columns to the User table: six TEXT columns for the token, installation id, user id,
 * password hash and first and last names, and two INTEGER columns, TS_LAST_FACTOR_PULL and
 * TS_LAST_QTY_PULL.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.User;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class UserAuthColumns extends AlterTableMigration<User> {

    public UserAuthColumns(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Each addColumn runs as its own ALTER TABLE statement, in the order listed.
        addColumn(SQLiteType.TEXT, "TOKEN");
        addColumn(SQLiteType.TEXT, "INSTALLATION_ID");
        addColumn(SQLiteType.TEXT, "USER_ID");
        addColumn(SQLiteType.TEXT, "USER_PW_HASH");
        addColumn(SQLiteType.INTEGER, "TS_LAST_FACTOR_PULL");
        addColumn(SQLiteType.INTEGER, "TS_LAST_QTY_PULL");
        addColumn(SQLiteType.TEXT, "FIRST_NAME");
        addColumn(SQLiteType.TEXT, "LAST_NAME");
    }
}
