/*
 * Yes/no questionnaire page asking whether the headache pain is pulsating; saving and showing the
 * selection are inherited from YesNoQuestionFragment.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.selector.MsenseYesNoSelector;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

public class HeadacheQualityFragment extends YesNoQuestionFragment {

    private static final String TAG = HeadacheQualityFragment.class.getSimpleName();
    private MsenseYesNoSelector qualitySelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createControl(LayoutInflater inflater, ViewGroup parent) {

        // This layout must contain a view with id yes_no_selector, because both the base class and
        // onCreateView below look it up.
        return inflater.inflate(R.layout.headache_questionaire_headachequality_inputcontrol, parent, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, parent, savedInstanceState);
        qualitySelector = (MsenseYesNoSelector) baseView.findViewById(R.id.yes_no_selector);

        // Yes is labeled pulsatile and no is labeled oppressive. A pulsatile answer is therefore
        // stored as 1.0 and an oppressive one as 0.0.
        qualitySelector.setYesSelectableText(getString(R.string.headache_questionaire_quality_pulsatile));
        qualitySelector.setNoSelectableText(getString(R.string.headache_questionaire_quality_oppressive));

        return baseView;
    }

    @Override
    public FactorQty getHeadacheEntry() {
        // Returns the current attack's child quantity for the pulsating-pain factor through
        // getOrCreateQuantity, so the base class has a quantity to read and write even before the
        // question is answered.
        return FactorManager.getInstance().getHeadache().getOrCreateQuantity(getCurrentQty(), FactorManager.getInstance().getHeadache().getPulsatingPain());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.headache_questionaire_fragment_title_quality);
    }

    @Override
    protected String getInstruction() {
        return getString(R.string.headache_questionaire_fragment_instruction_quality_present);
    }

    @Override
    public String getAnalyticsId() {
        return getString(R.string.factor_globalId_migraine_pulsating_pain);
    }
}
