/*
 * Multi-select page for the four headache sub-factors returned by getFactors, with a separate
 * single-item "none" selector. Each tap calls save with SaveParams: delta is the sub-factor's
 * local id and doubleValue is 1 or 0, or delta is -1 for "none". onSaveRecord writes the matching
 * quantities, and onQtyUpdated rebuilds both selectors from the stored values.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.ui.selector.MsenseMultiSelector;
import com.vallalix.android.m_sense.ui.selector.MultiSelectorListener;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

public class HeadacheEpiphenomenaFragment extends FactorInputFragment {
	private static final String TAG = HeadacheEpiphenomenaFragment.class.getSimpleName();

	private MsenseMultiSelector multiSelector;
	private MsenseMultiSelector noneSelector;

	@Override
	protected View createControl(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.factorinput_headache_epiphenomena_inputcontrol, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

		multiSelector = (MsenseMultiSelector) view.findViewById(R.id.headache_epiphenomena_multiselector);
		ModelEntry[] epiModels = getFactors();

		multiSelector.setItems(epiModels, new MultiSelectorListener() {
			@Override
			public void onItemSelected(Object item) {
				// Picking any sub-factor clears the "none" choice, so the two selectors never show
				// conflicting answers.
				noneSelector.deselectAll();
				final int factorId = ((ModelEntry)item).getLocalId();
				// Double-brace initialisation creates an anonymous SaveParams subclass and sets
				// its fields in the instance initialiser.
				save(new BaseSaveFragment.SaveParams() {{
					delta = factorId;
					doubleValue = 1d;
				}});
			}

			@Override
			public void onItemDeselected(Object item) {
				final int factorId = ((ModelEntry)item).getLocalId();
				save(new BaseSaveFragment.SaveParams() {{
					delta = factorId;
					doubleValue = 0d;
				}});
			}
		});

		noneSelector = (MsenseMultiSelector) view.findViewById(R.id.headache_epiphenomena_none_selector);
		final String noneSelected = getContext().getString(R.string.headache_questionaire_epiphenomena_none);
		noneSelector.setItems(new String[]{noneSelected}, new MultiSelectorListener() {
			@Override
			public void onItemSelected(Object item) {
				multiSelector.deselectAll();
				// Selecting "none" clears every sub-factor and then marks itself on.
				noneSelector.setOn(item);
				save(new BaseSaveFragment.SaveParams() {{
					delta = -1;
				}});
			}

			@Override
			public void onItemDeselected(Object item) {
				// Deselecting "none" turns it straight back on, so it can be cleared only by
				// picking a sub-factor.
				noneSelector.setOn(item);
			}
		});

        // Runs once after setup, so the selectors show the values already stored.
        onQtyUpdated();

		return view;
	}

	@Override
	protected void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper dbWrapper, BaseSaveFragment.SaveParams params) {
		// A delta of -1 means "none of them" was chosen.
		if (params.delta == -1) {
			// Every sub-factor is set to 0, but a record is written only when its value is null or
			// not already 0, so unchanged records are not saved again.
			for (ModelEntry factor : getFactors()) {
				FactorQty qty = createQtyFromInput(factor);
				if (qty.getValue() == null || qty.getValue().doubleValue() != 0.0) {
					qty.setValue(0.0);
					qty.saveNow(true, dbWrapper);
				}
			}
		} else {
			ModelEntry deltaFactor = FactorManager.getInstance().getFactor(params.delta);
			FactorQty qty = createQtyFromInput(deltaFactor);
			// When this sub-factor has no record yet, every other sub-factor is first stored as 0,
			// so answering one question also records the rest as absent. The "none" selector is
			// cleared through the handler rather than directly from this method.
			if (qty.isNew()) {
				for (ModelEntry factor : getFactors()) {
					FactorQty otherQty = createQtyFromInput(factor);
					if (factor.getLocalId() != deltaFactor.getLocalId()) {
						otherQty.setValue(0.0);
						otherQty.saveNow(false, dbWrapper);
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						noneSelector.deselectAll();
					}
				});
			}
			// The Double is unboxed for the comparison, so the record is written only when the
			// value is missing or numerically different.
			if (qty.getValue() == null || qty.getValue() != params.doubleValue) {
				qty.setValue(params.doubleValue);
				qty.saveNow(true, dbWrapper);
			}
		}
	}

    @Override
    protected void onQtyUpdated() {
        super.onQtyUpdated();
        if (getCurrentQty() != null && getRootView() != null) {
			// Counts sub-factors that have a stored record but are not present. Example: four
			// stored records, all at 0, give a count of 4, which equals the array length, so
			// "none" is selected. If one sub-factor has no record, the count is 3 and "none" stays
			// off.
			int absentFactorCount = 0;
			ModelEntry[] factors = getFactors();
			for (ModelEntry factor : factors) {
				FactorQty qty = createQtyFromInput(factor);
				if (isPresent(qty)) {
					multiSelector.setOn(factor);
				} else if (!qty.isNew()) {
					absentFactorCount++;
				}
			}
			if (absentFactorCount == factors.length) {
				noneSelector.selectAll();
			}
        }
    }

	private ModelEntry[] getFactors() {
		// A new array is built on each call, always in the same order.
		return new ModelEntry[] {
				FactorManager.getInstance().getHeadache().getNausea(),
				FactorManager.getInstance().getHeadache().getVomiting(),
				FactorManager.getInstance().getHeadache().getSensitivityLight(),
				FactorManager.getInstance().getHeadache().getSensitivityNoise(),
		};
	}

	private boolean isPresent(FactorQty qty) {
		// Only a stored value of exactly 1.0 counts as present; 0 and unsaved quantities do not.
		return !qty.isNew() && qty.getValue() == 1.0d;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.headache_questionaire_fragment_title_epiphenomena);
	}

	@Override
	protected String getInstruction() {
		return getString(R.string.headache_questionaire_fragment_instruction_epiphenomena_present);
	}

	@Override
	public String getAnalyticsId() {
		return "headache_epiphenomena";
	}
}
