/*
 * Copies clientUpdatedAt into clientDeletedAt for every FactorQty row whose deleted column is
 * true, as a column-to-column UPDATE that DBFlow runs.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;

public class QtyActiveQuery extends UpdateTableMigration<FactorQty> {

    public QtyActiveQuery(Class<FactorQty> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        set(FactorQtyAdapter.clientDeletedAt.eq(FactorQtyAdapter.clientUpdatedAt))
                .where(FactorQtyAdapter.deleted.eq(true));
    }
}
