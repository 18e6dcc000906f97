/*
 * Loads the day windows that the shared statistics provider filters for one factor and headache
 * group, and lays them out as a matrix with one row per day offset from -7 to 3 and one column per
 * window. Missing records are stored as NaN. The constructor also tracks the smallest and largest
 * adjusted value. Averages are taken per row and skip NaN, while value ranges are copied out and
 * transposed so that each returned row is one window.
 */
package com.vallalix.android.m_sense.data.matrix;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.StatisticsDataProvider;

import java.util.Arrays;
import java.util.List;

/**
 * FactorMatrix creates an efficient matrix representation of a
 * factor's values for quick access to the values and their average.
 */
public class FactorMatrix {
    private final float[][] values;
    private float min = Float.NaN;
    private float max = Float.NaN;

    public FactorMatrix(FactorBase factor, Headache.Group headacheGroup) {
        List<StatisticsDataProvider.DayWindow> dayWindows = HealthDataStore.getInstance()
                .getStatisticsProvider().filterWindows(factor, headacheGroup);
        // Eleven rows cover offsets -7..3 inclusive, and each window gets its own column, so
        // column index equals window position in the filtered list.
        values = new float[11][dayWindows.size()];

        int dayIdx = 0;
        for (StatisticsDataProvider.DayWindow dayWindow : dayWindows) {
            // Day offsets -7..3 are stored in rows 0..10
            for (int i = -7; i <= 3; ++i) {
                FactorQty qty = dayWindow.recordValue(factor, i);
                if (qty == null || qty.getValue() == null) {
                    // NaN is the missing marker: averagesInRange skips it and min and max are
                    // never updated from it.
                    values[i + 7][dayIdx] = Float.NaN;
                } else {
                    float value = (float) factor.adjustValue(qty.getValue());
                    values[i + 7][dayIdx] = value;
                    // Both bounds start as NaN, so the first real value seeds them; they stay NaN
                    // if no window has any value.
                    if (Float.isNaN(min) || value < min) {
                        min = value;
                    }
                    if (Float.isNaN(max) || value > max) {
                        max = value;
                    }
                }
            }
            dayIdx++;
        }
    }

    public float[] averages() {
        return averagesInRange(-7, 3);
    }

    /**
     * from and to are inclusive day offsets within -7..3, and offset k lives in row k + 7; for
     * example from -2 to 1 yields four averages taken from rows 5 to 8.
     */
    public float[] averagesInRange(int from, int to) {
        float average[] = new float[to - from + 1];
        for (int i = 0, rangeSize = to - from, valSize = values[0].length; i <= rangeSize; ++i) {
            int count = 0;
            for (int j = 0; j < valSize; ++j) {
                if (!Float.isNaN(values[i + from + 7][j])) {
                    average[i] += values[i + from + 7][j];
                    count++;
                }
            }
            // If every value in a row is NaN, count stays 0 and 0f / 0 gives NaN for that offset.
            average[i] /= count;
        }
        return average;
    }

    public float[][] pastValues() {
        return valuesInRange(-7, 0);
    }

    public float[][] valuesInRange(int from, int to) {
        // The upper bound of copyOfRange is exclusive, hence the + 1; pastValues (-7..0) copies
        // rows 0..7, and the transpose turns them into one row of 8 values per window.
        float[][] subValues = Arrays.copyOfRange(values, from + 7, to + 7 + 1);
        return transpose(subValues);
    }

    public static float[][] transpose(float[][] other) {
        // Reads other[0], so at least one row is required; the result is sized by that row's
        // length.
        float[][] transposed = new float[other[0].length][other.length];
        for (int i = 0; i < other.length; ++i) {
            for (int j = 0; j < other[0].length; ++j) {
                transposed[j][i] = other[i][j];
            }
        }
        return transposed;
    }

    /**
     * Boxes the float, so a matrix without any value returns NaN rather than null.
     */
    public Float getMin() {
        return min;
    }

    public Float getMax() {
        return max;
    }

    public int getDayCount() {
        return values[0].length;
    }
}
