/*
 * Gives Factor a ModelEntry subtype built from an existing Factor passed to Factor's constructor.
 */
package com.vallalix.android.m_sense.data.model.factors;

import com.vallalix.android.m_sense.data.model.factor.ModelEntry;

public class FactorDraft
        extends Factor
        implements ModelEntry {
    public FactorDraft(Factor base) {
        super(base);
    }
}
