/*
 * Contract for reducing a set of factor quantities to one average value.
 */
package com.vallalix.android.m_sense.stat.aggregate;

import com.vallalix.android.m_sense.data.model.FactorQty;

public interface Aggregator {

    double average(FactorQty... facts);

}
