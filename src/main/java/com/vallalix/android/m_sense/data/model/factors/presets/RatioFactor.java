/*
 * Describes a score out of ten, from 0 to 10 in steps of 1 with a default of 5. It is shown as "n
 * / 10" in one place and with one decimal in another. Its chart axis is fixed to the scale bounds,
 * and MoodFactor extends it to override the bounds and the step.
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

public class RatioFactor
  extends AbstractFactorModel
  implements NumericEntry, Expandable, Tagged
{
  private double defaultValue;

  public RatioFactor(Factor factor) {
    super(factor);

    defaultValue = 5.0D;
  }

  @Override
  public double maxValue() {
    return 10.0D;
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
    // 7.4 shows as "7 / 10"; the maximum comes from maxValue(), so a subclass prints its own.
    return value == null ? context.getString(R.string.factor_unset) : Math.round(value.doubleValue()) + " / " + (int)maxValue();
  }

  @Override
  public String formatDoubleValue(Double value, Context context) {
    return value == null ? context.getString(R.string.factor_unset) : String.format("%.1f", new Object[] { value });
  }

  @Override
  public AxisScale.AxisLayout range(double dataMin, double dataMax) {
    // Both data bounds are ignored, so every chart shows the full scale; minValue() and maxValue()
    // pick up any subclass override.
    return AxisScale.computeLayout(minValue(), maxValue());
  }
}
