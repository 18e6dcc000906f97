/*
 * Describes a yes/no factor whose display shows the quantity's stored text instead of a numeric
 * format.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.Factor;

public class TextFactor
  extends YesNoFactor
{
  public TextFactor(Factor factor)
  {
    super(factor);
  }

  @Override
  public String formatValue(FactorQty qty, Context context) {
    // Shows whatever getTextValue() returns, as it is.
    return qty.getTextValue();
  }
}
