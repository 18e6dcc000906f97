/*
 * Adds the INTEGER column SERVER_FACTOR_ID to the Factor table, and DBFlow issues the queued ALTER
 * TABLE when the migration runs.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class FactorServerIdColumn extends AlterTableMigration<Factor> {

    public FactorServerIdColumn(Class<Factor> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Rows already present hold NULL in the new column until they are written.
        addColumn(SQLiteType.INTEGER, "SERVER_FACTOR_ID");
    }
}
