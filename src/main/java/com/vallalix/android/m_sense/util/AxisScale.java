/*
 * Picks an axis range and tick spacing for a data interval: the minimum is floored to a multiple
 * of 10 and steps are tried from smallest up until the rounded span splits into 2, 3 or 6 ticks.
 * NaN input yields a 0 to 1 layout.
 */
package com.vallalix.android.m_sense.util;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Computes value ranges and tick spacings for chart axes.
 */
public class AxisScale {

    /**
     * Allowed tick counts: a step fits when rounded span / step + 1 is one of these.
     */
    private static Set<Integer> validMultiples = new TreeSet<>(Arrays.asList(new Integer[]{2, 3, 6}));
    private static int[] niceSteps = new int[]{1, 2, 5, 10, 20, 50, 100, 500, 1000, 10000};
    private static final AxisLayout EMPTY_LAYOUT = new AxisLayout(0, 1, 1);

    public static AxisLayout computeLayout(double dataMin, double dataMax) {
        if (Double.isNaN(dataMin) || Double.isNaN(dataMax)) {
            return EMPTY_LAYOUT;
        }

        int niceMin = (int) Math.floor(dataMin / 10.0) * 10;
        // Span from niceMin, rounded up: dataMin 3 and dataMax 27 give niceMin 0 and a span of 27.
        int niceMax = (int) Math.ceil(dataMax - niceMin);

        // For span 27, steps 1, 2, 5 and 10 give 28, 15, 7 and 4 ticks; step 20 rounds the span to
        // 40 for 3 ticks, giving 0 to 40 by 20.
        for (int i = 0; i < niceSteps.length; i++) {
            if (isValidStep(niceSteps[i], niceMax)) {
                int step = roundUpToStep(niceSteps[i], niceMax);
                // An earlier smaller step wins if it also splits the same rounded span into an
                // allowed count.
                for (int j = 0; j < i; j++) {
                    if (validMultiples.contains((step / niceSteps[j]) + 1)) {
                        return new AxisLayout(niceMin, niceMin + step, niceSteps[j]);
                    }
                }
                return new AxisLayout(niceMin, niceMin + step, niceSteps[i]);
            }
        }
        // Reached, for example, for a zero span, where every step gives 1 tick.
        return EMPTY_LAYOUT;
    }

    private static boolean isValidStep(int step, int range) {
        return validMultiples.contains((roundUpToStep(step, range) / step) + 1);
    }

    /**
     * Rounds range up to a multiple of step; step 1 leaves it unchanged.
     */
    private static int roundUpToStep(int step, int range) {
        if (step != 1 && (range % step) != 0) {
            range = range + (step - (range % step));
        }
        return range;
    }

    public static class AxisLayout {
        double min, max, tickSpacing;

        public AxisLayout(double min, double max, double tickSpacing) {
            this.min = min;
            this.max = max;
            this.tickSpacing = tickSpacing;
        }

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getTickSpacing() {
            return tickSpacing;
        }

        public int getTickCount() {
            if (max == 0 && min == 0) return 1;
            return (int) Math.round((max - min) / tickSpacing) + 1;
        }

        @Override
        public String toString() {
            return "Axis Layout [Max: " + max + ", min: " + min + ", tickSpacing: " + tickSpacing + "]";
        }
    }
}
