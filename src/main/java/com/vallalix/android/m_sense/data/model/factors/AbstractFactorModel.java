/*
 * An abstract FactorBase subtype that is also a NumericEntry. One constructor passes a Factor to
 * FactorBase, and the other takes no arguments.
 */
package com.vallalix.android.m_sense.data.model.factors;

import com.vallalix.android.m_sense.data.model.factor.NumericEntry;

public abstract class AbstractFactorModel extends FactorBase implements NumericEntry {
    private static final String TAG = AbstractFactorModel.class.getSimpleName();

    public AbstractFactorModel(Factor base) {
        super(base);
    }

    public AbstractFactorModel() {}

}
