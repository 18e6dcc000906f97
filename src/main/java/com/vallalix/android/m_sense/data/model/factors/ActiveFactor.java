/*
 * A DBFlow row that tags a factor by its int id with an optional custom default value.
 * ActiveFactorAdapter maps it to a table keyed on that id.
 */
package com.vallalix.android.m_sense.data.model.factors;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ActiveFactor extends BaseModel{

    private static final String TAG = ActiveFactor.class.getSimpleName();


    private int factorId;

    /**
     * Custom default value of the factor, may be null
     */
    private Double defaultValue;

    /**
     * ActiveFactorAdapter.newModel uses this constructor and then fills the fields from a cursor.
     */
    public ActiveFactor(){}

    public ActiveFactor(int factorId) {
        this.factorId = factorId;
    }

    public int getFactorId() {
        return factorId;
    }

    public void setFactorId(int factorId) {
        this.factorId = factorId;
    }

    public Double getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Double defaultValue) {
        this.defaultValue = defaultValue;
    }
}
