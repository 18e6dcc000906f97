/*
 * Yes/no page of the headache questionnaire for the entry about pain medication taken. It inflates
 * the shared yes/no control layout and returns that entry's quantity, existing or newly created,
 * for the current headache qty. It also gives the page title, instruction and analytics id
 * strings.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

public class PainMedicationFragment extends YesNoQuestionFragment {

    private static final String TAG = PainMedicationFragment.class.getSimpleName();

    public PainMedicationFragment() {

    }

    @Override
    protected View createControl(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.headache_questionaire_yesno_inputcontrol, container, false);
    }

    @Override
    public FactorQty getHeadacheEntry() {
        // Built on each call from getCurrentQty, which reloads the qty from the store, so the
        // result follows the latest stored state.
        return FactorManager.getInstance().getHeadache().getOrCreateQuantity(getCurrentQty(), FactorManager.getInstance().getHeadache().getPainMedicationTaken());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.headache_questionaire_fragment_title_painmedication_taken);
    }

    @Override
    protected String getInstruction() {
        return getString(R.string.headache_questionaire_fragment_instruction_painmedication_taken);
    }

    @Override
    public String getAnalyticsId() {
        // This id also names the info markdown file that the questionnaire container looks for.
        return getString(R.string.factor_globalId_headache_pain_medication_taken);
    }
}
