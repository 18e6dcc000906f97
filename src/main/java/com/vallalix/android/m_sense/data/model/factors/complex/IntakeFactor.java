/*
 * Counts drug intakes: computeValue stores the number of child quantities reported by
 * countChildQty, and formatValue shows it through a plural string resource. initialize does
 * nothing, so getIntakeFactors asks the FactorManager singleton for every DrugFactor on each call
 * and returns them in a new list.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.presets.DrugFactor;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Map;

public class IntakeFactor extends FactorBase implements Storable {

    public IntakeFactor(Factor base) {
        super(base);
    }

    @Override
    public void initialize(FactorManager factorManager) {
    }

    public ArrayList<DrugFactor> getIntakeFactors() {
        FactorManager manager = FactorManager.getInstance();
        Map<Integer, DrugFactor> intakeFactors = manager.getFactorsOfType(DrugFactor.class);
        return new ArrayList<> (intakeFactors.values());
    }

    @Override
    public void computeValue(FactorQty quantity, DatabaseWrapper wrapper) {
        if (quantity.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, quantity);
        }

        quantity.setValue(Double.valueOf(this.countChildQty(quantity, wrapper)));
    }

    @Override
    public String formatValue(FactorQty quantity, Context context) {
        if (quantity.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, quantity);
        }

        int value;

        // A missing value shows as zero intakes; otherwise the value is rounded, so 2.6 shows as 3
        // and picks the plural form for that count.
        if (quantity.getValue() == null) {
            value = 0;
        } else {
            value = (int) Math.round(quantity.getValue());
        }
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return context.getResources().getQuantityString(R.plurals.intakes, value, value);
    }
}
