/*
 * Edits a counter factor for the selected day with minus and plus buttons on top of the graph
 * input. Each button calls save with a delta of -1 or +1. BaseSaveFragment then runs onSaveRecord,
 * which loads the day's FactorQty, applies the delta, clamps the result at zero and saves it
 * inside the transaction. onAttackChanged redraws the value, grey when no record exists yet and
 * moss-coloured once one does.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.presets.DecimalFactor;
import com.vallalix.android.m_sense.ui.views.AutoRepeatClickListener;
import com.vallalix.android.msense.R;

/**
 * Provides counter input factor display
 */
public class CounterInputFragment extends GraphInputFragment {

    private final static String TAG = ScaleInputFragment.class.getSimpleName();

    private TextView valueView;
    private ImageView minusButton;
    private ImageView plusButton;
    private int inactiveColor;
    private int activeColor;

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_counter_inputcontrol;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // populate views
        minusButton = (ImageView) rootView.findViewById(R.id.counterMinus);
        plusButton = (ImageView) rootView.findViewById(R.id.counterPlus);
        valueView = (TextView) rootView.findViewById(R.id.counterValue);
        // The colours are resolved once here and reused on each refresh of the value.
        activeColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.moss);
        inactiveColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gray_iron_77);

        // Each click, including the repeated ones the listener produces while a button is held,
        // goes through save(). That cancels any still-pending transaction, so quick repeats do not
        // pile up.
        minusButton.setOnTouchListener(new AutoRepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(new SaveParams() {{
                    delta = -1;
                }});
            }
        }));

        plusButton.setOnTouchListener(new AutoRepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(new SaveParams() {{
                    delta = 1;
                }});
            }
        }));

        return rootView;
    }

    /**
     * Calls super first so the graph updates, then refreshes the number text. The view check skips
     * this before onCreateView has run.
     */
    @Override
    protected void onAttackChanged() {
        super.onAttackChanged();
        View rootView = getFragmentView();
        if (rootView != null) {
            if (getContext() == null) {
                MsenseApplication.getInstance().logError(new IllegalStateException("onValuesChanged skiped (context is null)"));
            } else {
                // show currently selected value
                FactorQty data = createFactorModel(getDay());

                valueView.setText(getCounterFactor().formatValue(data, getContext()));
                // A new (unsaved) model means no value has been entered for the day, so the text
                // uses the inactive colour.
                if (data.isNew()) {
                    valueView.setTextColor(inactiveColor);
                } else {
                    valueView.setTextColor(activeColor);
                }
            }
        }
    }

    public DecimalFactor getCounterFactor() {
        return (DecimalFactor) super.getFactor();
    }

    @Override
    protected void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper, SaveParams saveParams) {
        // The model is re-read for the current day inside the transaction, so the delta is applied
        // to the stored value rather than the one on screen.
        FactorQty data = createFactorModel(getDay());

        // The value never goes below zero. A stored 0 with delta -1 is saved as 0.0, and 2 with
        // delta -1 is saved as 1.
        if (data.getValue() + saveParams.delta < 0) {
            data.setValue(0.0);
        } else {
            data.setValue(data.getValue() + saveParams.delta);
        }
        // Passing the transaction's databaseWrapper makes the write part of the async transaction
        // that BaseSaveFragment started.
        data.saveNow(true, databaseWrapper);
    }

    @Override
    public ModelEntry getFactor() {
        return getCounterFactor();
    }

}
