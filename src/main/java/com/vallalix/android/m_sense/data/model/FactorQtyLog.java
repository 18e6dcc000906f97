package com.vallalix.android.m_sense.data.model;

/**
 * A value change record of one FactorQty, stored in the FactorQtyLog table.
 */
public class FactorQtyLog extends FactorQtyValueRecord {
    /**
     * Holds the id of the FactorQty this record belongs to. It is 0 until set.
     */
    private long factorQtyId;

    public long getFactorQtyId() {
        return factorQtyId;
    }

    public void setFactorQtyId(long factorQtyId) {
        this.factorQtyId = factorQtyId;
    }
}
