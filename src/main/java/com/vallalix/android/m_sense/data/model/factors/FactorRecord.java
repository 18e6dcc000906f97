/*
 * Extends Factor as a ModelEntry, constructed only by passing an existing Factor up to Factor.
 */
package com.vallalix.android.m_sense.data.model.factors;

import com.vallalix.android.m_sense.data.model.factor.ModelEntry;

public class FactorRecord
        extends Factor
        implements ModelEntry {
    public FactorRecord(Factor base) {
        super(base);
    }
}
