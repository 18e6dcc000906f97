package com.vallalix.android.m_sense.util.validation;

/**
 * An interface for a validation listener
 */
public interface ValidationListener {
    /**
     * Called only when validity changes from valid to invalid or back.
     */
    void onValidityChanged();
}
