/*
 * Describes a mood scale on RatioFactor's 0 to 10 range with a step of 2.5. The five values 0,
 * 2.5, 5, 7.5 and 10 map to level labels 0 to 4, and the default of 5 is the middle level. The
 * fixed-range chart axis comes from RatioFactor and uses these bounds.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.msense.R;

public class MoodFactor
  extends RatioFactor
{
  private double defaultValue;

  public MoodFactor(Factor factor)
  {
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
    return 2.5D;
  }

  @Override
  public double defaultValue() {
    return defaultValue;
  }

  @Override
  public String formatDouble(Double value, Context context) {
    if (value == null) {
      return context.getString(R.string.factor_unset);
    }
    // Divides the value by the step and rounds half up, so 6.0 gives 2.4 and level 2. Values from
    // -1.25 up to just under 11.25 fall into levels 0 to 4; any other value reaches the throw.
    int i = (int)Math.round(value.doubleValue() / stepSize());
    switch (i) {
      case 0:
        return context.getString(R.string.mood_level_0);
      case 1:
        return context.getString(R.string.mood_level_1);
      case 2:
        return context.getString(R.string.mood_level_2);
      case 3:
        return context.getString(R.string.mood_level_3);
      case 4:
        return context.getString(R.string.mood_level_4);
    }
    throw new IllegalStateException("Invalid mood level (level=" + i + ")");
  }

  @Override
  public String formatDoubleValue(Double value, Context context)
  {
    if (value == null) {
      return context.getString(R.string.factor_unset);
    }
    // Offset from the middle of the scale, in mood levels.
    double d = (value.doubleValue() - (maxValue() - minValue()) / 2.0D) / 2.5D;

    // The midpoint is half the span, which is the centre only while minValue() is 0. A zero offset
    // shows unsigned, a whole offset gets a sign, and any other offset gets one decimal: 7.5 gives
    // " (+1)", 6.0 gives " (+0.4)" and 5.0 gives " (0)".
    return d == 0.0D ? formatDouble(value, context) + String.format(" (%.0f)", new Object[] { Double.valueOf(d) }) : d == (int)d ? formatDouble(value, context) + String.format(" (%+.0f)", new Object[] { Double.valueOf(d) }) : formatDouble(value, context) + String.format(" (%+.1f)", new Object[] { Double.valueOf(d) });
  }
}
