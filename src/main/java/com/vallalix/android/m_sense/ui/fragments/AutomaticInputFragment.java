/*
 * Shows an automatic factor with the graph from GraphInputFragment but without user input. It
 * hides the instruction text and casts the factor to UnitFormattedFactor. Its onSaveRecord writes
 * nothing, so a save started through BaseSaveFragment stores no record.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.UnitFormattedFactor;
import com.vallalix.android.msense.R;

/**
 * Provides Automatic factor display
 *
 * TODO rename FactorInputFragment
 */
public class AutomaticInputFragment extends GraphInputFragment {

    private final static String TAG = AutomaticInputFragment.class.getSimpleName();

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_automatic_inputcontrol;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // instructionView is only assigned inside the base onCreateView, so it can only be hidden
        // after the super call returns.
        instructionView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * The cast assumes this fragment is only given UnitFormattedFactor instances; any other factor
     * type throws ClassCastException here.
     */
    public UnitFormattedFactor getAutomaticFactor() {
        return (UnitFormattedFactor) super.getFactor();
    }

    /**
     * getFactor is overridden so every base-class caller receives the same cast object.
     */
    @Override
    public ModelEntry getFactor() {
        return getAutomaticFactor();
    }

    @Override
    protected void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper, SaveParams saveParams) {
        // empty implementation, not required here
    }

}
