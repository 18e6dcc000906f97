/*
 * Yes/no page of the headache questionnaire for the entry about pain increasing during activity.
 * It inflates the shared yes/no control layout and returns that entry's quantity, existing or
 * newly created, for the current headache qty. It also gives the page title, instruction and
 * analytics id strings.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

public class PainActivityFragment extends YesNoQuestionFragment {

    private static final String TAG = PainActivityFragment.class.getSimpleName();

    public PainActivityFragment() {

    }

    @Override
    protected View createControl(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.headache_questionaire_yesno_inputcontrol, container, false);
    }

    @Override
    public FactorQty getHeadacheEntry() {
        // Built on each call from getCurrentQty, which reloads the qty from the store, so the
        // result follows the latest stored state.
        return FactorManager.getInstance().getHeadache().getOrCreateQuantity(getCurrentQty(), FactorManager.getInstance().getHeadache().getPainIncreaseWhenActive());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.headache_questionaire_fragment_title_activity);
    }

    @Override
    protected String getInstruction() {
        return getString(R.string.headache_questionaire_fragment_instruction_activity_present);
    }

    @Override
    public String getAnalyticsId() {
        // This id also names the info markdown file that the questionnaire container looks for.
        return getString(R.string.factor_globalId_migraine_pain_increase_when_active);
    }
}
