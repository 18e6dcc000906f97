/*
 * Adds two INTEGER columns, HIDDEN and ATTRIBUTE, to the Factor table as a DBFlow ALTER TABLE
 * migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class FactorVisibilityColumns extends AlterTableMigration<Factor> {

    public FactorVisibilityColumns(Class<Factor> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Each addColumn becomes its own ALTER TABLE statement, run in this order.
        addColumn(SQLiteType.INTEGER, "HIDDEN");
        addColumn(SQLiteType.INTEGER, "ATTRIBUTE");
    }
}
