/*
 * Computes the standard normal density and cumulative distribution, the latter by a power series,
 * and maps any normal distribution onto the standard one through the z-score; mean averages a list
 * of values.
 */
package com.vallalix.android.m_sense.util;

import java.util.List;

/**
 * Normal distribution calculation
 */
public class NormalDistribution {

    public static double standardNormalCdf(final double x) {
        double result = 0;
        if (x < -8)
            result = 0.0;
        else if (x > 8)
            result = 1.0;
        else {
            // Series Φ(x) = 0.5 + φ(x)·(x + x³/3 + x⁵/15 + …): each term is the previous one times
            // x²/i for i = 3, 5, 7, …, and the loop stops once a term no longer changes the double
            // sum. For x = 0 the first term is 0, so the loop never runs and the result is 0.5.
            double term = x;
            double sum = 0.0;
            for (int i = 3; sum + term != sum; i += 2) {
                sum += term;
                term = term * x * x / i;
            }
            result = 0.5 + sum * standardNormalPdf(x);
        }
        return result;
    }

    public static double standardNormalPdf(final double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    public static double normalCdf(final double x, final double mean, final double standardDeviation) {

        double result = Double.NaN;
        // A NaN mean or deviation gives NaN, and a zero deviation gives 0.5 for any x; otherwise x
        // = 12, mean 10, deviation 2 gives z = 1 and about 0.841.
        if (Double.isNaN(mean) || Double.isNaN(standardDeviation)) {
            //cannot do anything
        }
        else if (standardDeviation == 0)
            return 0.5;
        else
            result = standardNormalCdf((x - mean) / standardDeviation);

        return result;
    }

    /**
     * Calculates mean for given values
     * @param values values
     * @return mean
     */
    public static double mean(List<Double> values) {
        double result = Double.NaN;
        // An empty list yields NaN rather than dividing by zero.
        if (values.isEmpty())
            return result;

        double sumOfTerms = 0.0, count = 0.0;
        for (double value : values) {
            sumOfTerms += value;
            count++;
        }
        return sumOfTerms / count;
    }

}
