/*
 * Supplies the beginIndex definition from FactorQtyAdapter so DBFlow's IndexPropertyMigration can
 * create that index when migrating.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.migration.IndexPropertyMigration;

public class QtyBeginIndexMigration extends IndexPropertyMigration {

	@Override
	public IndexProperty getIndexProperty() {
		return FactorQtyAdapter.beginIndex;
	}
}
