/*
 * Describes a scale factor stepping by 1, shown as "value / max", whose bounds come from two
 * static fields that start at 0 and 10.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.msense.R;

public class RangeFactor
  extends Factor
  implements NumericEntry
{
  /**
   * These are static and public, so a change applies to every RangeFactor at once, including ones
   * already built.
   */
  public static double scaleMin = 0.0D;
  public static double scaleMax = 10.0D;

  private double defaultValue = 0.0D;

  public RangeFactor(Factor factor) {
    super(factor);
  }

  @Override
  public double maxValue()
  {
    return scaleMax;
  }

  @Override
  public double minValue() {
    return scaleMin;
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
    // The value is rounded and the maximum is truncated by the int cast, so 6.6 with a scaleMax of
    // 10 shows "7 / 10".
    return value == null ? context.getString(R.string.factor_unset) : Math.round(value.doubleValue()) + " / " + (int)maxValue();
  }
}
