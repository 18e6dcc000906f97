/*
 * Adds two INTEGER columns, SERVER_QTY_ID and SERVER_PARENT_QTY_ID, to FactorQty through a DBFlow
 * ALTER TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class QtyIdColumns extends AlterTableMigration<FactorQty> {

    public QtyIdColumns(Class<FactorQty> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // The base class issues these as separate statements, in this order.
        addColumn(SQLiteType.INTEGER, "SERVER_QTY_ID");
        addColumn(SQLiteType.INTEGER, "SERVER_PARENT_QTY_ID");
    }
}
