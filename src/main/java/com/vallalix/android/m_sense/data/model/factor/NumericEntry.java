package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes numeric entry access ability by implementing class
 */
public interface NumericEntry extends ModelEntry {

    /**
     * Range, step and default of the numeric values.
     */
    double minValue();

    double maxValue();

    double stepSize();

    double defaultValue();

}
