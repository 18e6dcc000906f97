/*
 * Adds an INTEGER column named LOCKED to the Factor table through DBFlow's ALTER TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class FactorLockedColumn extends AlterTableMigration<Factor> {

    public FactorLockedColumn(Class<Factor> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // SQLite adds the column without a default, so existing rows hold NULL in it.
        addColumn(SQLiteType.INTEGER, "LOCKED");
    }
}
