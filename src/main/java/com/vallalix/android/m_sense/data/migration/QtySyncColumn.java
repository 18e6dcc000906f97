/*
 * Adds the INTEGER column CLIENT_SYNCED_AT to the FactorQty table in a DBFlow ALTER TABLE
 * migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class QtySyncColumn extends AlterTableMigration<FactorQty> {

    public QtySyncColumn(Class<FactorQty> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Existing rows start with NULL in this column.
        addColumn(SQLiteType.INTEGER, "CLIENT_SYNCED_AT");
    }
}
