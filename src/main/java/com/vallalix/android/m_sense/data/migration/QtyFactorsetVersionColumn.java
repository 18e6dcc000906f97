/*
 * Adds the INTEGER column FACTORSET_VERSION to the FactorQty table in one ALTER TABLE migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class QtyFactorsetVersionColumn extends AlterTableMigration<FactorQty> {

    public QtyFactorsetVersionColumn(Class<FactorQty> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Rows present beforehand read NULL in this column until they are written.
        addColumn(SQLiteType.INTEGER, "FACTORSET_VERSION");
    }
}
