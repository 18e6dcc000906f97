/*
 * Describes a deprecated scale from -1 to 1 with a default of 0, used as a numeric entry without
 * formatting of its own.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;

@Deprecated
public class LegacyScaleFactor extends Factor implements NumericEntry {

    private double defaultValue = 0;

    public LegacyScaleFactor() { }

    public LegacyScaleFactor(Factor factor) {
        super(factor);
    }

    @Override
    public double maxValue() {
        return 1;
    }

    @Override
    public double minValue() {
        return -1;
    }

    @Override
    public double stepSize() {
        // The step of 2 equals the full width of the range, so the two ends are exactly one step
        // apart.
        return 2;
    }

    @Override
    public double defaultValue() {
        return defaultValue;
    }
}
