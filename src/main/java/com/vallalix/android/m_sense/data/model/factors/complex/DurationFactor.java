/*
 * Totals the values of a quantity's children as a duration and shows it as whole minutes, so child
 * values are treated as milliseconds. initialize loads every PmrAudioFactor from the FactorManager
 * into a map keyed by id, and getFactors copies that map into a new list, so getFactors needs the
 * load to have run first.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;
import android.util.Log;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Map;

public class DurationFactor extends FactorBase implements Storable {

    private Map<Integer, PmrAudioFactor> factorsById;

    public DurationFactor(Factor base) {
        super(base);
    }

    @Override
    public void initialize(FactorManager factorManager) {
        this.loadFactorMap(factorManager);
    }

    public void loadFactorMap(FactorManager factorManager) {
        factorsById = factorManager.getFactorsOfType(PmrAudioFactor.class);
    }

    public ArrayList<PmrAudioFactor> getFactors() {
        return new ArrayList<PmrAudioFactor>(factorsById.values());
    }

    @Override
    public void computeValue(FactorQty quantity, DatabaseWrapper wrapper) {
        if (quantity.getFactorId() != getLocalId()) {
            String msg = "The given factor quantity is not based on " +
                    this.getClass().getSimpleName() + " (FactorQtyId=" +
                    quantity.getFactorQtyId() + ")";
            Log.d(getTypeName(), msg);
            throw new FactorMismatchException(this, quantity);
        }

        int duration = 0;

        // Each child value is added into an int, so any fractional part of the running sum is
        // dropped at every step; children of 90000 and 45000 give 135000.
        for (FactorQty child : quantity.getChildren(wrapper)) {
            duration += child.getValue();
        }

        quantity.setValue(Double.valueOf(duration));
    }

    @Override
    public String formatValue(FactorQty quantity, Context context) {
        // A null value counts as 0; the cast truncates, so 135000 becomes 2 minutes rather than
        // 2.25.
        int minutes = (int) ((quantity.getValue() != null ? quantity.getValue() : 0.0) / 60000.0);
        return minutes + " " + context.getString(R.string.factor_unity_minute);

    }

    @Override
    public double adjustValue(double value) {
        // Converts the same way as formatValue but returns the whole minutes as a double: 179999
        // gives 2.0.
        return (int) (value / 60000.0);
    }
}
