/*
 * Describes an on/off factor with the values 0 and 1. A single entry shows as yes or no, while the
 * value shown elsewhere is read as a fraction and printed as a percentage.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factor.Tagged;
import com.vallalix.android.m_sense.data.model.factors.AbstractFactorModel;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.msense.R;

public class ToggleFactor
  extends AbstractFactorModel
  implements NumericEntry, Tagged
{
  private double defaultValue = 0.0D;

  public ToggleFactor(Factor factor) {
    super(factor);
  }

  @Override
  public double maxValue() {
    return 1.0D;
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
    // Only exactly 1.0 counts as yes, so 0.5 or 0.999 shows no.
    return value == null ? context.getString(R.string.factor_unset) : value.doubleValue() == 1.0D ? context.getString(R.string.yes) : context.getString(R.string.no);
  }

  @Override
  public String formatDoubleValue(Double value, Context context) {
    // 0.25 prints as 25 plus the percent unit; null here uses the automatic-unset label, unlike
    // formatDouble.
    return value == null ? context.getResources().getString(R.string.factor_unset_automatic) : (int)Math.round(100.0D * value.doubleValue()) + context.getString(R.string.factor_unity_percent);
  }
}
