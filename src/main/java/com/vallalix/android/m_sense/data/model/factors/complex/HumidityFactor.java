/*
 * Supplies relative humidity readings as a NumericFactor with a fixed 0 to 100 range: getValue
 * reads air humidity from a Weather record, and getFactor hands NumericFactor the FactorDraft
 * found by initialize, under which readings are stored. computeValue gives the parent the result
 * of queryMaxValue, and the format methods turn a value into a low, normal or high word or into a
 * rounded percentage.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.Weather;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorDraft;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.AxisScale;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class HumidityFactor extends NumericFactor implements Storable {
    private final String tag = HumidityFactor.class.getSimpleName();
    // Factors
    private FactorDraft source;

    public HumidityFactor(Factor base) {
        super(base);
        super.setRange(0, 100);
    }

    @Override
    public void initialize(FactorManager factorManager) {
        this.source = factorManager.getSingleFactorOfType(FactorDraft.class);
    }

    @Override
    public void computeValue(FactorQty quantity, DatabaseWrapper wrapper) {
        if (quantity.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, quantity);
        }

        quantity.setValue(this.queryMaxValue(quantity, wrapper));
    }

    @Override
    public double getValue(Weather weather) {
        return weather.getAirHumidity();
    }

    @Override
    protected ModelEntry getFactor() {
        return source;
    }

    @Override
    public String formatDouble(Double value, Context context) {
        // Null means no reading and shows the automatic-unset text.
        if (value == null) {
            return context.getResources().getString(R.string.factor_unset_automatic);
        } else {
            // 60 and 80 themselves count as normal: 59.9 is low, 80 is normal and 80.1 is high.
            if (value < 60) {
                return context.getString(R.string.weather_humidity_low);
            } else if (value > 80) {
                return context.getString(R.string.weather_humidity_high);
            } else {
                return context.getString(R.string.weather_humidity_normal);
            }
        }
    }

    @Override
    public String formatDoubleValue(Double value, Context context) {
        if (value == null) {
            return context.getResources().getString(R.string.factor_unset_automatic);
        } else {
            // Math.round rounds half up, so 72.5 shows as 73 followed by the percent label.
            long roundedValue = Math.round(value);

            return ((int) roundedValue) + getUnitLabel(context);
        }
    }

    @Override
    public String getUnitLabel(Context context) {
        return context.getString(R.string.factor_unity_percent);
    }

    /**
     * When the computed axis top passes 100 the whole window shifts down by the excess, keeping
     * its span: min 40 and max 120 become 20 to 100.
     */
    @Override
    public AxisScale.AxisLayout range(double maxValue, double avgValue) {
        AxisScale.AxisLayout result = AxisScale.computeLayout(maxValue, avgValue);

        if (result.getMax() > 100) {
            double delta = result.getMax() - 100;
            result.setMin(result.getMin() - delta);
            result.setMax(result.getMax() - delta);
        }

        return result;
    }

}
