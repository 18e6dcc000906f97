package com.vallalix.android.m_sense.data.model.factor;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.raizlabs.android.dbflow.structure.b.g;

/**
 * Describes Entry Storage ability by implementing class
 */
public interface Storable extends ModelEntry {
    /**
     * Writes through the given database wrapper so the caller decides the transaction.
     */
    void saveIn(FactorQty entry, g dbWrapper);
    void initialize(FactorManager factorManager);
}
