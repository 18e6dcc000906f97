/*
 * Base for questionnaire pages answered yes or no; it stores 1.0 for yes and 0.0 for no on the
 * subfactor quantity returned by getHeadacheEntry. A tap on the selector calls save only when the
 * quantity is new or the stored answer differs. onSaveRecord then writes the value inside the
 * save. onQtyUpdated shows the stored answer in the selector.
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

/**
 * Abstract baseclass for questions about a factor that can be answered with YES or NO
 * Every subclass must implement getHeadacheEntry(), to tell this class to which subfactor the questions answer should get saved
 *
 */
public abstract class YesNoQuestionFragment extends FactorInputFragment {

    private static final String TAG = YesNoQuestionFragment.class.getSimpleName();
    /**
     * Set in onCreateView; onQtyUpdated reads it, so it must exist before onQtyUpdated does any
     * work.
     */
    protected MsenseYesNoSelector yesNoSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createControl(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.headache_questionaire_yesno_inputcontrol, parent, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, parent, savedInstanceState);
        yesNoSelector = (MsenseYesNoSelector) baseView.findViewById(R.id.yes_no_selector);
        YesNoListener yesNoListener = new YesNoListener() {
            @Override
            public void onYes() {
                FactorQty factorQty = getHeadacheEntry();
                // Skips saving when an existing quantity already holds yes; a new quantity is
                // always saved.
                if (factorQty.isNew() || factorQty.getValue() != 1) {
                    save(new SaveParams() {
                        {
                            doubleValue = 1.0;
                        }
                    });
                }
            }

            @Override
            public void onNo() {
                FactorQty factorQty = getHeadacheEntry();
                // Same rule for no: an existing quantity already holding 0 is not saved again.
                if (factorQty.isNew() || factorQty.getValue() != 0) {
                    save(new SaveParams() {
                        {
                            doubleValue = 0.0;
                        }
                    });
                }
            }
        };

        yesNoSelector.setYesNoListener(yesNoListener);
        // Shows the stored answer as soon as the selector and its listener are in place.
        onQtyUpdated();
        return baseView;
    }

    @Override
    protected void onQtyUpdated() {
        super.onQtyUpdated();
        // Returns early while there is no current quantity or no root view, since the selector
        // cannot be updated then.
        if (getCurrentQty() == null || getRootView() == null) {
            return;
        }

        FactorQty headacheQuantity = getHeadacheEntry();
        // A new quantity shows no selection. A value of exactly 1 shows yes. Any other value, such
        // as 0, shows no.
        if (headacheQuantity.isNew()) {
            yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.UNSELECTED);
        } else if (headacheQuantity.getValue() == 1) {
            yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.YES);
        } else {
            yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.NO);
        }
    }

    @Override
    protected void onSaveRecord(Handler uiHandler, DatabaseWrapper database, SaveParams saveParams) {
        FactorQty headacheQuantity = getHeadacheEntry();
        // Sets the value chosen by the listener on the quantity from getHeadacheEntry and saves it
        // with the given database.
        headacheQuantity.setValue(saveParams.doubleValue);
        headacheQuantity.saveNow(true, database);
    }

    @Override
    protected void dismissWaitDialog(boolean success) {
        super.dismissWaitDialog(success);
    }

    /**
     * @return The FactorQty for the subfactor this fragment should edit
     */
    public abstract FactorQty getHeadacheEntry();
}
