/*
 * Turns weather air temperature in Celsius into a numeric factor limited to -20–40 and renders it
 * with a unit. initialize must run before getFactor is used, because getFactor returns the
 * FactorItem that initialize stores, which is null until then. computeValue first checks that the
 * quantity's factor id matches this factor's local id, then stores the result of queryMaxValue.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.Weather;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorItem;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Numeric factor fed by weather air temperature in Celsius; its value is read through the single
 * FactorItem sensor linked by initialize.
 */
public class TemperatureFactor extends NumericFactor implements Storable {

    private final String tag = TemperatureFactor.class.getSimpleName();
    private FactorItem temperatureSensor;

    public TemperatureFactor(Factor factor) {
        super(factor);
        setRange(-20, 40);
    }

    @Override
    public void initialize(FactorManager factorManager){
        temperatureSensor = factorManager.getSingleFactorOfType(FactorItem.class);
    }

    @Override
    public void computeValue(FactorQty fq, DatabaseWrapper db) {
        // A quantity with another factor's id is rejected with an unchecked exception rather than
        // overwritten.
        if(fq.getFactorId() != getLocalId()) throw new FactorMismatchException(this, fq);
        fq.setValue(queryMaxValue(fq, db));
    }

    @Override
    public double getValue(Weather weather) {
        return weather.getAirTemperature();
    }

    @Override
    protected ModelEntry getFactor() {
        return temperatureSensor;
    }

    @Override
    public String formatDouble(Double value, Context context) {
        // Whole degrees: Math.round rounds half up, so 21.5 shows as 22 and -3.5 as -3.
        return value == null
                ? context.getResources().getString(R.string.factor_unset_automatic)
                : ((int)Math.round(value)) + getUnitLabel(context);
    }

    @Override
    public String formatDoubleValue(Double value, Context context) {
        return value == null
                ? context.getResources().getString(R.string.factor_unset_automatic)
        : String.format("%.1f",value) + getUnitLabel(context);
    }

    @Override
    public String getUnitLabel(Context context) {
        return context.getString(R.string.factor_unity_temperature_celsius);
    }
}
