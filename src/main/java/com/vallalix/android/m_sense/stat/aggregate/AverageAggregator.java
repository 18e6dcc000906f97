/*
 * Averages factor quantities by summing each value and dividing by how many were passed.
 */
package com.vallalix.android.m_sense.stat.aggregate;

import com.vallalix.android.m_sense.data.model.FactorQty;

/**
 * Average Aggregator
 */
public class AverageAggregator implements Aggregator {
    @Override
    public double average(FactorQty... facts) {
        double avg = 0;
        for (FactorQty fact:facts) {
            avg += fact.getValue();
        }
        // With no arguments this is 0.0 / 0, which gives NaN.
        return avg / facts.length;
    }
}
