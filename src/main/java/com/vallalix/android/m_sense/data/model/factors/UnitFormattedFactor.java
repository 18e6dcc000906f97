/*
 * Base for weather-capable factors whose values print as a whole number followed by the subclass's
 * unit label.
 */
package com.vallalix.android.m_sense.data.model.factors;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.factor.Weatherable;

public abstract class UnitFormattedFactor extends FactorBase implements Weatherable {

    public UnitFormattedFactor(Factor xmlFactor){
        super(xmlFactor);
    }

    @Override
    public String formatDouble(Double value, Context context) {
        // %.0f rounds to no decimals in the default locale, for example 21.6 becomes "22", and
        // then the unit label is appended.
        String result = String.format("%.0f", value);
        return result + getUnitLabel(context);
    }

}
