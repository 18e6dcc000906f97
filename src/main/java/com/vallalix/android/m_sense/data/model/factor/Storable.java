/*
 * Adds two steps to ModelEntry: a value computation that gets a FactorQty and a database handle,
 * and setup that gets the FactorManager.
 */
package com.vallalix.android.m_sense.data.model.factor;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Describes Entry Storage ability by implementing class
 */
public interface Storable extends ModelEntry {
    void computeValue(FactorQty entry, DatabaseWrapper dbWrapper);
    void initialize(FactorManager factorManager);
}
