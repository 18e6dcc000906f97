/*
 * Describes a non-negative numeric factor with no practical upper limit. Entry steps by 1 from a
 * default of 0, and a value is shown either rounded to a whole number or with one decimal. Its
 * chart axis is sized from the data's maximum rather than from fixed bounds.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.Expandable;
import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factor.Tagged;
import com.vallalix.android.m_sense.data.model.factors.AbstractFactorModel;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.util.AxisScale;
import com.vallalix.android.msense.R;

public class DecimalFactor
  extends AbstractFactorModel
  implements NumericEntry, Expandable, Tagged
{
  private double stepSize;
  private double defaultValue;

  public DecimalFactor(Factor factor) {
    super(factor);
    stepSize = 1.0D;
    defaultValue = 0.0D;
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
    return stepSize;
  }

  @Override
  public double defaultValue() {
    return defaultValue;
  }

  @Override
  public String formatDouble(Double value, Context context) {
    // Math.round rounds half up, so 2.5 shows as "3" and 2.4 as "2"; null shows the unset label.
    return value == null ? context.getString(R.string.factor_unset) : String.valueOf(Math.round(value.doubleValue()));
  }

  @Override
  public String formatDoubleValue(Double value, Context context) {
    // Prints one decimal in the default locale, so 2.46 gives "2.5".
    return value == null ? context.getString(R.string.factor_unset) : String.format("%.1f", new Object[] { value });
  }

  // The axis runs from the factor's minimum up to the largest observed value.
  @Override
  public AxisScale.AxisLayout range(double dataMin, double dataMax) {
    // dataMin is ignored, so the axis starts at 0 even when every data point lies higher.
    return AxisScale.computeLayout(minValue(), dataMax);
  }
}
