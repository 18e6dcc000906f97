/*
 * Describes a whole-number counter factor: non-negative, with no practical upper bound, stepping
 * by 1 from a default of 0 and displayed rounded.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.msense.R;

public class IntegerFactor
  extends Factor
  implements NumericEntry
{
  private double defaultValue = 0.0D;

  public IntegerFactor() {}

  public IntegerFactor(Factor factor) {
    super(factor);
  }

  @Override
  public double maxValue() {
    return Double.MAX_VALUE;
  }

  @Override
  public double minValue() {
    return 0.0D;
  }

  @Override
  public double stepSize() {
    return 1.0D;
  }

  @Override
  public double defaultValue() {
    return defaultValue;
  }

  @Override
  public String formatDouble(Double value, Context context) {
    // A stored 3.5 shows as "4" because Math.round rounds half up; null shows the unset label.
    return value == null ? context.getString(R.string.factor_unset) : String.valueOf(Math.round(value.doubleValue()));
  }
}
