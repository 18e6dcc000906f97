/*
 * Yes/no factor page that reuses all behaviour of FactorStatisticsFragment and only inflates its
 * own layout, which must still contain every id the parent binds.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.msense.R;

public class YesNoFactorStatisticsFragment extends FactorStatisticsFragment {

    public YesNoFactorStatisticsFragment() {

    }


    public static YesNoFactorStatisticsFragment newInstance2(FactorBase factor, Headache.Group group) {
        YesNoFactorStatisticsFragment fragment = new YesNoFactorStatisticsFragment();
        Bundle args = YesNoFactorStatisticsFragment.createArguments2(factor, group);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the same keys as the parent's private constants, spelled out as literals, so the
     * inherited onCreate reads the factor id and group back correctly.
     */
    public static Bundle createArguments2(FactorBase factor, Headache.Group group) {
        Bundle args = new Bundle();
        args.putInt("ARG_FACTOR_ID", factor.getLocalId());
        args.putInt("ARG_HEADACHE_GROUP", group.ordinal());
        return args;
    }



    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.analysis_factor_statistics_yesno, container, false);
    }

}
