/*
 * Gives IndexPropertyMigration the serverQtyIdIndex defined in FactorQtyAdapter, and the base
 * class creates that index when the migration runs.
 */
package com.vallalix.android.m_sense.data.migration;

import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.migration.IndexPropertyMigration;

public class QtyServerQtyIdIndexMigration extends IndexPropertyMigration {

	@Override
	public IndexProperty getIndexProperty() {
		return FactorQtyAdapter.serverQtyIdIndex;
	}
}
