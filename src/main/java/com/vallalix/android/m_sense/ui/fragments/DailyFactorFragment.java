package com.vallalix.android.m_sense.ui.fragments;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;

import org.joda.time.LocalDate;

/**
 * Provides functionality for factors with daily prefill
 */
public abstract class DailyFactorFragment extends FactorPagerFragment {
    private static final String TAG = DailyFactorFragment.class.getSimpleName();

    protected FactorQty lastDay = null;

    //On refresh, drop the cached day record
    @Override
    public void refreshView() {
        this.lastDay = null;
    }

    //Reuses the cached record while the freshly created one is still new
    @Override
    protected FactorQty createFactorModel(LocalDate day) {
        //Create the factor model for the day
        FactorQty factorQty = ((FactorBase) this.getFactor()).getEntry(day, null);

        // A newly created record that was never saved would replace earlier input on each call, so
        // the cached one is kept until a stored record shows up or refreshView clears the cache.
        if (lastDay == null || !factorQty.isNew()) {
            lastDay = factorQty;
        } else {
            factorQty = lastDay;
        }

        return factorQty;
    }
}
