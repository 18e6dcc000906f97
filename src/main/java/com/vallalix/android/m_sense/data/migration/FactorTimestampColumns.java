/*
 * Queues ten new INTEGER columns on the Factor table: server and client create, update and delete
 * times, three client time zone fields and a client sync time.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class FactorTimestampColumns extends AlterTableMigration<Factor> {

    public FactorTimestampColumns(Class<Factor> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // SQLite accepts only one ADD COLUMN per statement, so the base class runs these one by
        // one in the order listed, and each column is appended in that order.
        addColumn(SQLiteType.INTEGER, "SERVER_CREATED_AT");
        addColumn(SQLiteType.INTEGER, "SERVER_UPDATED_AT");
        addColumn(SQLiteType.INTEGER, "SERVER_DELETED_AT");
        addColumn(SQLiteType.INTEGER, "CLIENT_CREATED_AT");
        addColumn(SQLiteType.INTEGER, "CLIENT_UPDATED_AT");
        addColumn(SQLiteType.INTEGER, "CLIENT_DELETED_AT");
        addColumn(SQLiteType.INTEGER, "CLIENT_CREATED_AT_TIMEZONE");
        addColumn(SQLiteType.INTEGER, "CLIENT_UPDATED_AT_TIMEZONE");
        addColumn(SQLiteType.INTEGER, "CLIENT_DELETED_AT_TIMEZONE");
        addColumn(SQLiteType.INTEGER, "CLIENT_SYNCED_AT");
    }
}
