/*
 * Adds client create and update times to FactorQty as INTEGER columns, each paired with a TEXT
 * time zone column.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class QtyCreatedUpdatedColumns extends AlterTableMigration<FactorQty> {

    public QtyCreatedUpdatedColumns(Class<FactorQty> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Every row that exists before this runs gets NULL in all four columns.
        addColumn(SQLiteType.INTEGER, "CLIENT_CREATED_AT");
        addColumn(SQLiteType.TEXT, "CLIENT_CREATED_AT_TIMEZONE");
        addColumn(SQLiteType.INTEGER, "CLIENT_UPDATED_AT");
        addColumn(SQLiteType.TEXT, "CLIENT_UPDATED_AT_TIMEZONE");
    }
}
