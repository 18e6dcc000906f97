/*
 * Adds server create, update and delete times, plus a client delete time and its time zone, to
 * FactorQty as five INTEGER columns.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class QtyTimestampColumns extends AlterTableMigration<FactorQty> {

    public QtyTimestampColumns(Class<FactorQty> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // SQLite takes one ADD COLUMN per statement, so these run in turn as listed.
        addColumn(SQLiteType.INTEGER, "SERVER_CREATED_AT");
        addColumn(SQLiteType.INTEGER, "SERVER_UPDATED_AT");
        addColumn(SQLiteType.INTEGER, "SERVER_DELETED_AT");
        addColumn(SQLiteType.INTEGER, "CLIENT_DELETED_AT");
        addColumn(SQLiteType.INTEGER, "CLIENT_DELETED_AT_TIMEZONE");
    }
}
