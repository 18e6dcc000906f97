/*
 * Records a yes/no answer for the selected day as a quantity value of 1 or 0, and shows the stored
 * answer on a three-state selector. A tap saves only when the record is new or holds the other
 * value. onAttackChanged maps the record back to the selector: a new record shows unselected, 1
 * shows yes, and any other value shows no.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.selector.MsenseYesNoSelector;
import com.vallalix.android.m_sense.ui.selector.YesNoListener;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class YesNoFactorInputFragment extends GraphInputFragment {

    private static final String TAG = YesNoFactorInputFragment.class.getSimpleName();


    private MsenseYesNoSelector yesNoSelector;

    public YesNoFactorInputFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveRecord(Handler hand, DatabaseWrapper wrapper, SaveParams param) {
        // The value is written onto the day's record from createFactorModel.
        FactorQty factorQty = createFactorModel(getDay());
        factorQty.setValue(param.doubleValue);
        factorQty.saveNow(true, wrapper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        yesNoSelector = (MsenseYesNoSelector) rootView.findViewById(R.id.yes_no_selector);

        YesNoListener yesNoListener = new YesNoListener() {

            @Override
            public void onYes() {
                FactorQty qty = createFactorModel(getDay());
                // A repeated tap on the answer already stored saves nothing, while a new record is
                // always saved.
                if (qty.isNew() || qty.getValue() != 1) {
                    save(new SaveParams() {{ doubleValue = 1.0; }});
                }
            }

            @Override
            public void onNo() {
                FactorQty qty = createFactorModel(getDay());
                if (qty.isNew() || qty.getValue() != 0) {
                    save(new SaveParams() {{ doubleValue = 0.0; }});
                }
            }
        };

        yesNoSelector.setYesNoListener(yesNoListener);

        return rootView;
    }

    @Override
    protected int getControlLayoutId() {

        return R.layout.factorinput_yesno_inputcontrol;
    }

    @Override
    protected void onAttackChanged() {
        super.onAttackChanged();

        // The guard skips the refresh until both the day and the factor are set.
        if(getDay() == null || getFactor() == null) {
            return;
        }

        FactorQty factorQty = createFactorModel(getDay());

        if (factorQty.isNew()) {
            yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.UNSELECTED);
        } else {

            // Any stored value other than 1, such as 0.5, is shown as no.
            if (factorQty.getValue() == 1) {
                yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.YES);
            } else {
                yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.NO);
            }
        }

    }
}
