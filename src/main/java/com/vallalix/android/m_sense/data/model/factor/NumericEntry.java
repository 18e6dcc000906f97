package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes numeric entry access ability by implementing class
 */
public interface NumericEntry extends ModelEntry {

    /**
     * Range and mean of the numeric values, alongside getValue's single value.
     */
    double getMin();

    double getMax();

    double getMean();

    double getValue();

}
