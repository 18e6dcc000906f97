/*
 * Writes the current app time zone's ID into clientCreatedAtTimezone on each Factor row that lacks
 * a globalId, using a DBFlow update built in onPreMigrate.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorAdapter;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;
import org.joda.time.DateTime;

public class FactorTodayEndQuery extends UpdateTableMigration<Factor> {

    public FactorTodayEndQuery(Class<Factor> table) {
        super(table);
    }

    /**
     * Rows that already have a globalId keep their stored value, and the ID comes from a single
     * DateTime read.
     */
    @Override
    public void onPreMigrate() {
        set(FactorAdapter.clientCreatedAtTimezone.eq(PropertyFactory.from(DateTime.now(MsenseApplication.getAppTimeZone()).getZone().getID())))
                .where(FactorAdapter.globalId.isNull());
    }
}
