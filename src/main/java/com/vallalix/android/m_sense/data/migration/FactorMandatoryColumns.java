/*
 * Adds a single INTEGER column, MANDATORY, to the Factor table when this ALTER TABLE migration
 * runs.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class FactorMandatoryColumns extends AlterTableMigration<Factor> {

    public FactorMandatoryColumns(Class<Factor> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // SQLite fails with a duplicate column error if MANDATORY already exists.
        addColumn(SQLiteType.INTEGER, "MANDATORY");
    }
}
