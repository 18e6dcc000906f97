/*
 * Holds a log id, creation time, old and new value, a ratio, a note and a synced flag as a DBFlow
 * BaseModel, exposed only through getters and setters.
 */
package com.vallalix.android.m_sense.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class FactorQtyValueRecord extends BaseModel {
    /**
     * Primitive fields read as 0 or false until set; note is the only field that can be null.
     */
    private long logId;

    private long createdAt;

    private double valueOld;

    private double valueNew;

    private float ratio;

    private String note;

    /**
     * False for a new instance until setSynced(true) is called.
     */
    private boolean synced;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public double getValueOld() {
        return valueOld;
    }

    public void setValueOld(double valueOld) {
        this.valueOld = valueOld;
    }

    public double getValueNew() {
        return valueNew;
    }

    public void setValueNew(double valueNew) {
        this.valueNew = valueNew;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
