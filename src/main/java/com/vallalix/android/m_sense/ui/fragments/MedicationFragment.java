/*
 * Shows the medication input for a day. The intake factor's drugs are listed by name, each with
 * that day's intake entries beneath it. Tapping a drug, its edit icon, an intake or the add button
 * opens a DrugFactorInputFragment sub-screen for the current day, given this fragment as its
 * parent. populateDrugList rebuilds the whole list whenever the base class reports an attack
 * change and the view exists. The nested DrugView and IntakeView rows take their inflater context
 * from drugListLayout, so they can only be built after populateDrugList has set that field.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DrugFactor;
import com.vallalix.android.m_sense.ui.drawable.DotsDrawable;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedicationFragment extends GraphInputFragment {
    private static final String TAG = MedicationFragment.class.getSimpleName();
    /**
     * Set by populateDrugList; the row views read its context, so it must be assigned before any
     * row is built.
     */
    private LinearLayout drugListLayout;
    /**
     * Orders the drugs in populateDrugList before rows are created.
     */
    private Comparator<ModelEntry> drugComparator = new Factor.NameComparator();

    public MedicationFragment() {
    }

    @Override
    protected void onSaveRecord(Handler handler, DatabaseWrapper db, SaveParams callback) {

    }

    /**
     * Narrows the base return type to IntakeFactor. getComplexFactor calls super.getFactor(), not
     * this method, so there is no recursion.
     */
    @Override
    public IntakeFactor getFactor() {
        return getComplexFactor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inherited instruction view is not used on this screen.
        instructionView.setVisibility(View.GONE);

        MsenseButtonGrass newDrugButton = (MsenseButtonGrass) view.findViewById(R.id.newDrugButton);
        newDrugButton.setIcon(R.drawable.pills);
        newDrugButton.setText(R.string.button_medication_add_drug);
        newDrugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh DrugFactor with no intake and instant edit off opens the editor for
                // adding a new drug.
                openIntakeEditor(new DrugFactor(getContext()), null, false);
            }
        });
    }

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_medication_inputcontrol;
    }

    @Override
    protected void onAttackChanged() {
        super.onAttackChanged();
        // getFragmentView() is null before the view exists, so changes arriving then are skipped
        // instead of failing on findViewById.
        if(getFragmentView() != null) populateDrugList();
    }

    public void populateDrugList() {
        List<DrugFactor> drugs = getComplexFactor().getIntakeFactors();
        // Collections.sort reorders the returned list itself, in place.
        Collections.sort(drugs, drugComparator);
        drugListLayout = (LinearLayout) (LinearLayout) getFragmentView().findViewById(R.id.drugList);
        // The list is cleared first, so repeated calls replace rows rather than appending
        // duplicates.
        drugListLayout.removeAllViews();
        for (int i = 0; i < drugs.size(); i++) {
            DrugFactor f = (DrugFactor) drugs.get(i);
            DrugView drugView = new DrugView(f);
            drugListLayout.addView(drugView);
        }
        drugListLayout.invalidate();
    }

    public IntakeFactor getComplexFactor() {
        return (IntakeFactor) super.getFactor();
    }

    /**
     * intakeQty is null when no existing intake is being edited. The editor is set to this
     * fragment's current day before it is shown.
     */
    public void openIntakeEditor(DrugFactor drug, FactorQty intakeQty, boolean initInstantEdit) {
        DrugFactorInputFragment nextFragment = DrugFactorInputFragment.newInstance(drug, intakeQty, initInstantEdit, this);
        nextFragment.onDayChanged(getDay());
        showSubFragment(nextFragment);
    }

    /**
     * One row per drug: its name, tinted icon background, and that day's intakes of this drug.
     */
    private class DrugView extends RelativeLayout {
        private LinearLayout intakeListLayout;
        private DrugFactor drug;

        public DrugView(DrugFactor drug) {
            super(MedicationFragment.this.getContext());
            this.drug = drug;
            initView();
        }

        public void initView() {
            LayoutInflater li = LayoutInflater.from(drugListLayout.getContext());
            li.inflate(R.layout.factorinput_medication_existingdrug, this, true);

            intakeListLayout = (LinearLayout) findViewById(R.id.drugIntakeList);

            TextView nameView = (TextView) findViewById(R.id.drugName);
            nameView.setText(drug.getName());

            ImageView iconBackground = (ImageView) findViewById(R.id.drugIconBackground);
            iconBackground.setColorFilter(drug.getColor2());

            // Called only after intakeListLayout is found, since refreshIntakes fills it.
            refreshIntakes();

            findViewById(R.id.drugNameBlock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the name block opens the editor with instant edit off. The edit icon
                    // below passes true instead.
                    openIntakeEditor(drug, null, false);
                }
            });

            ((ImageView)findViewById(R.id.editDrugIcon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIntakeEditor(drug, null, true);
                }
            });
        }

        public void refreshIntakes() {
            // Reads the intake entry for the current day and keeps only its children whose factor
            // id matches this drug. For example, children with factor ids 3, 5 and 3 and a drug id
            // of 3 give two intake rows.
            FactorQty qty = getComplexFactor().getEntry(getDay(), null);
            intakeListLayout.removeAllViews();
            boolean hasIntakes = false;
            for (FactorQty intakeQty : qty.getChildren((DatabaseWrapper)null)) {
                if (intakeQty.getFactorId() == drug.getLocalId()) {

                    IntakeView intakeView = new IntakeView(drug, intakeQty);
                    intakeListLayout.addView(intakeView);
                    hasIntakes = true;
                }
            }
            // Only a hidden drug with no intakes that day is collapsed. A hidden drug that has
            // intakes stays visible, and a drug that is not hidden is always shown.
            if(!hasIntakes && drug.isHidden()) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One tappable intake row showing the intake's start time and a dots drawable built from its
     * value and the drug's colour.
     */
    private class IntakeView extends RelativeLayout {
        private DrugFactor drug;
        private FactorQty intake;

        public IntakeView(DrugFactor drug, FactorQty intake) {
            super(MedicationFragment.this.getContext());
            this.drug = drug;
            this.intake = intake;
            initView();
        }

        public void initView() {
            LayoutInflater li = LayoutInflater.from(drugListLayout.getContext());
            li.inflate(R.layout.factorinput_medication_existingdrug_intake, this, true);

            String time = formatTime(intake);
            ((TextView)findViewById(R.id.intakeTime)).setText(time);

            ((ImageView)findViewById(R.id.intakePillView)).setImageDrawable(
                    new DotsDrawable(
                            intake.getValue(),
                            drug.getColor2(),
                            android.support.v4.content.ContextCompat.getColor(getContext(),
                                    R.color.D_gray_240)
                    )
            );
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the editor on this existing intake with instant edit off.
                    openIntakeEditor(drug, intake, false);
                }
            });
        }

        private String formatTime(FactorQty qty) {
            // Both parts are zero-padded to two digits, so a start at 9:05 gives "09:05".
            return String.format("%02d", qty.getBegin().getHourOfDay()) + ":" + String.format("%02d", qty.getBegin().getMinuteOfHour());
        }
    }

}
