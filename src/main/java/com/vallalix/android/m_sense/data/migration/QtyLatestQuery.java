/*
 * Adds one to endTsUtc on each FactorQty row whose beginTsUtc equals its endTsUtc, so no matched
 * row is left with begin and end equal.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;

public class QtyLatestQuery extends UpdateTableMigration<FactorQty> {

    public QtyLatestQuery(Class<FactorQty> table) {
        super(table);
    }

    /**
     * For example, a row with begin 500 and end 500 ends up with end 501, while a row with begin
     * 500 and end 600 is untouched.
     */
    @Override
    public void onPreMigrate() {
        set(FactorQtyAdapter.endTsUtc.eq(FactorQtyAdapter.endTsUtc.plus(PropertyFactory.from(1))))
                .where(FactorQtyAdapter.beginTsUtc.eq(FactorQtyAdapter.endTsUtc));
    }
}
