/*
 * Turns weather air pressure into a numeric factor limited to 700–1200 and renders it either as a
 * low/high label or as a rounded reading with a unit. initialize must run before getFactor is
 * used, because getFactor returns the FactorRecord that initialize stores, which is null until
 * then. computeValue first checks that the quantity's factor id matches this factor's local id,
 * then writes whatever queryMaxValue returns into it.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.Weather;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorRecord;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Numeric factor fed by weather air pressure; its value is read through the single FactorRecord
 * sensor linked by initialize.
 */
public class PressureFactor extends NumericFactor implements Storable {

    private final String tag = PressureFactor.class.getSimpleName();
    private FactorRecord pressureSensor;

    public PressureFactor(Factor factor) {
        super(factor);
        setRange(700, 1200);
    }

    @Override
    public void initialize(FactorManager factorManager){
        pressureSensor = factorManager.getSingleFactorOfType(FactorRecord.class);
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
        return weather.getAirPressure();
    }

    @Override
    protected ModelEntry getFactor() {
        return pressureSensor;
    }

    @Override
    public String formatDouble(Double value, Context context) {
        // The label switches at 1013: 1012.9 gives the low label and 1013.0 gives the high one.
        return value == null
                ? context.getResources().getString(R.string.factor_unset_automatic)
                : value < 1013
                ? context.getString(R.string.weather_pressure_low)
                : context.getString(R.string.weather_pressure_high);
    }

    @Override
    public String formatDoubleValue(Double value, Context context) {
        // Rounds to the nearest whole number before appending the unit, so 1012.6 is shown as 1013
        // plus the label.
        return value == null
                ? context.getResources().getString(R.string.factor_unset_automatic)
                : ((int)Math.round(value)) + getUnitLabel(context);
    }

    @Override
    public String getUnitLabel(Context context) {
        return context.getString(R.string.factor_unity_pressure);
    }
}
