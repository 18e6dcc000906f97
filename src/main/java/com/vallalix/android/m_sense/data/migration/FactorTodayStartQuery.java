/*
 * Sets clientCreatedAt to the current epoch milliseconds on Factor rows with a NULL globalId, as
 * an update migration whose statement onPreMigrate builds.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorAdapter;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;
import org.joda.time.DateTime;

public class FactorTodayStartQuery extends UpdateTableMigration<Factor> {

    public FactorTodayStartQuery(Class<Factor> table) {
        super(table);
    }

    /**
     * getMillis gives the same count in any zone, and it is read once, so every matched row
     * receives the same number.
     */
    @Override
    public void onPreMigrate() {
        set(FactorAdapter.clientCreatedAt.eq(PropertyFactory.from(DateTime.now(MsenseApplication.getAppTimeZone()).getMillis())))
                .where(FactorAdapter.globalId.isNull());
    }
}
