/*
 * Describes a duration factor held in milliseconds, from 0 up to 24 hours in 15-minute steps.
 * Values are shown as hours and minutes and charted in minutes.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.Expandable;
import com.vallalix.android.m_sense.data.model.factor.NumericVariant;
import com.vallalix.android.m_sense.data.model.factor.Tagged;
import com.vallalix.android.m_sense.data.model.factors.AbstractFactorModel;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.msense.R;

public class DurationFactor
  extends AbstractFactorModel
  implements Expandable, Tagged, NumericVariant
{
  private double defaultValue;
  private double stepSize;

  public DurationFactor(Factor factor) {
    super(factor);
    defaultValue = 0.0D;
    // 900,000 ms is 15 minutes.
    stepSize = 900000.0D;
  }

  @Override
  public double maxValue() {
    // 86,400,000 ms, which is 24 hours.
    return 8.64E7D;
  }


  @Override
  public double minValue()
  {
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

  public int hoursPart(double v) {
    // Gives whole hours, rounded down, so 5,400,000 ms gives 1.
    return (int)Math.floor(v / 3600000.0D);
  }

  public int minutesPart(double v) {
    // Gives the minutes left after the whole hours: 5,400,000 % 3,600,000 is 1,800,000, which
    // gives 30.
    return (int)Math.floor(v % 3600000.0D / 60000.0D);
  }

  @Override
  public double adjustValue(double v) {
    // Converts milliseconds to minutes to match the minutes unit label, so 5,400,000 gives 90.
    return v / 60000.0D;
  }

  @Override
  public String getUnitLabel(Context context) {
    return context.getString(R.string.factor_unity_timescale_minutes);
  }

  @Override
  public String formatDouble(Double value, Context context) {
    // 5,400,000 ms renders as 1, the hour unit, a space, 30 and the minute unit.
    return value == null ? context.getString(R.string.factor_unset) : hoursPart(value.doubleValue()) + context.getString(R.string.factor_unity_hour) + " " + minutesPart(value.doubleValue()) + context.getString(R.string.factor_unity_minute);
  }
}
