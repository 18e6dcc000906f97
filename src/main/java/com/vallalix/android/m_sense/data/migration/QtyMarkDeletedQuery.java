/*
 * Rewrites FactorQty parentQtyId values of 0 to NULL in one UPDATE built by this DBFlow migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;

/**
 * Rows whose parentQtyId is already NULL or any nonzero id do not match the WHERE clause and keep
 * their value.
 */
public class QtyMarkDeletedQuery extends UpdateTableMigration<FactorQty> {

    public QtyMarkDeletedQuery(Class<FactorQty> table) {
        super(table);
    }

    // Parent ids stored as 0 are set to NULL.
    @Override
    public void onPreMigrate() {
        set(FactorQtyAdapter.parentQtyId.eq(PropertyFactory.from(null)))
                .where(FactorQtyAdapter.parentQtyId.eq(0));
    }
}
