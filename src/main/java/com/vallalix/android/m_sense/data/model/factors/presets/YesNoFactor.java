/*
 * Describes a yes/no factor on a 0 to 1 scale, stepping by 1 from a default of 0 and shown as yes
 * or no; TextFactor builds on it.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.msense.R;

public class YesNoFactor
  extends Factor
  implements NumericEntry
{
  private double defaultValue = 0.0D;

  public YesNoFactor(Factor factor) {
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
  public String formatDouble(Double d, Context context) {
    // Only exactly 1.0 is yes, and any other value, 0.5 included, is no.
    return d == null ? context.getString(R.string.factor_unset) : d.doubleValue() == 1.0D ? context.getString(R.string.yes) : context.getString(R.string.no);
  }
}
