/*
 * Derives a count quantity: computeValue stores how many child quantities a parent has, while new
 * children are built by a TextFactor that initialize takes from the FactorManager. initialize must
 * run before createQuantity, since the delegate stays null until then.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.presets.DecimalFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.TextFactor;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class CountFactor extends DecimalFactor implements Storable {

    private TextFactor intakeSource;
    public CountFactor(Factor base) {
        super(base);
    }

    @Override
    public void initialize(FactorManager factorManager) {
        this.intakeSource = factorManager.getSingleFactorOfType(TextFactor.class);
    }

    /**
     * Rejects a parent whose factor id is not this factor's local id, then lets the cached
     * TextFactor build the child, so the returned quantity belongs to that factor.
     */
    public FactorQty createQuantity(FactorQty parent) {
        if(parent.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, parent);
        }

        return this.intakeSource.createQuantity(parent);
    }

    @Override
    public void computeValue(FactorQty quantity, DatabaseWrapper wrapper) {
        if (quantity.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, quantity);
        }

        // A parent with three children gets 3.0; one with no children gets 0.0.
        quantity.setValue(Double.valueOf(quantity.getChildren(wrapper).size()));
    }
}
