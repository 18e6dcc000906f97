/*
 * For FactorQty rows whose deleted column is true, copies clientUpdatedAtTimezone into
 * clientDeletedAtTimezone within the same row, as a DBFlow update migration.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;

public class QtyInactiveQuery extends UpdateTableMigration<FactorQty> {

    public QtyInactiveQuery(Class<FactorQty> table) {
        super(table);
    }

    /**
     * The right side is a column rather than a literal, so each row takes its own value instead of
     * one shared value.
     */
    @Override
    public void onPreMigrate() {
        set(FactorQtyAdapter.clientDeletedAtTimezone.eq(FactorQtyAdapter.clientUpdatedAtTimezone))
                .where(FactorQtyAdapter.deleted.eq(true));
    }
}
