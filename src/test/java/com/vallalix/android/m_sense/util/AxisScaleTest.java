package com.vallalix.android.m_sense.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chart axes: a range rounded out to a step that gives 2, 3 or 6 ticks, ticks as fine as allowed. */
public class AxisScaleTest {

    /**
     * Delta 0 requires the exact doubles. The round values used here are exactly representable.
     */
    private static void assertLayout(double min, double max, double tick, AxisScale.AxisLayout layout) {
        assertEquals(min, layout.getMin(), 0);
        assertEquals(max, layout.getMax(), 0);
        assertEquals(tick, layout.getTickSpacing(), 0);
    }

    @Test
    public void rangeIsRoundedOutAndGetsTheFinestTicks() {
        // 0..7 fits the step 5 rounded up to 10, which the step 2 divides into 6 ticks
        AxisScale.AxisLayout layout = AxisScale.computeLayout(0, 7);
        assertLayout(0, 10, 2, layout);
        // Both ends count as ticks: 0, 2, 4, 6, 8, 10 makes six.
        assertEquals(6, layout.getTickCount());
        // the minimum goes down to a multiple of ten; no finer step divides 10..50 into 2, 3 or 6 ticks
        assertLayout(10, 50, 20, AxisScale.computeLayout(12, 37));
    }

    @Test
    public void noDataOrNoRangeGivesTheUnitAxis() {
        // A NaN bound, or a minimum equal to the maximum, yields 0..1 with step 1 instead of an
        // undefined or zero step.
        assertLayout(0, 1, 1, AxisScale.computeLayout(Double.NaN, 5));
        assertLayout(0, 1, 1, AxisScale.computeLayout(0, 0));
    }
}
