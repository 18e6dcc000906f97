/*
 * Yes/no page of the headache questionnaire about aura. Its entry is the headache's migraine-aura
 * quantity, obtained or created for the current quantity. The title, the instruction and the
 * analytics id all come from string resources.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

public class HeadacheAuraFragment extends YesNoQuestionFragment {
	private static final String TAG = HeadacheAuraFragment.class.getSimpleName();

	@Override
	protected View createControl(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.headache_questionaire_yesno_inputcontrol, container, false);
	}

	@Override
	public FactorQty getHeadacheEntry() {
		return FactorManager.getInstance().getHeadache().getOrCreateQuantity(getCurrentQty(), FactorManager.getInstance().getHeadache().getMigraineAura());
	}

	@Override
	protected String getTitle() {
		return getString(R.string.headache_questionaire_fragment_title_aura);
	}

	@Override
	protected String getInstruction() {
		return getString(R.string.headache_questionaire_fragment_instruction_aura_present);
	}

	@Override
	public String getAnalyticsId() {
		return getString(R.string.factor_globalId_migraine_aura);
	}
}
