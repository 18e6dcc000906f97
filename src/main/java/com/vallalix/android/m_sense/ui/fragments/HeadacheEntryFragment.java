/*
 * Shows one recorded headache attack: its classified type, its start and end times, a row for each
 * headache subfactor, and a delete button. The entry is held in a field. setEntry, onResume,
 * onViewCreated and the broadcast receiver all lead to refreshViews, which does nothing until both
 * a view and an entry exist. Across recreation only the entry id is kept in the saved state, and
 * onCreate reloads the entry from HealthDataStore. A local HEADACHES_CHANGED broadcast listing
 * changed quantity ids either rebinds the entry or, when the store no longer has it, clears it and
 * shows a blocking dialog that leaves the screen by back navigation.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.data.model.factors.presets.RangeFactor;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.views.factorview.PainIntensityFactorView;
import com.vallalix.android.m_sense.ui.views.factorview.YesNoFactorView;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import java.util.HashMap;
import java.util.Map;

public class HeadacheEntryFragment extends Fragment {
    private static final String TAG = HeadacheEntryFragment.class.getSimpleName();
    /**
     * Subfactor rows keyed by the model entry's local id. The map is created empty in every
     * onCreateView, so rows are added to the current layout rather than matched against rows from
     * an earlier view.
     */
    protected Map<Integer, YesNoFactorView> factorViews;
    private LinearLayout subfactorSummaryBlock;
    private FactorQty entry;

    public static HeadacheEntryFragment newInstance() {
        return new HeadacheEntryFragment();
    }

    /**
     * Clears the entry first, so that refreshViews and the receiver ignore this fragment from then
     * on. Only while a view exists does it show a dialog; the dialog's positive button dismisses
     * it and navigates back.
     */
    private void showEntryDeletedDialog() {
        setEntry(null);
        if (getView() != null) {
            MaterialDialog.Builder dialogBuilder = DialogHelper.createDialog(getContext(),
                    "Eintrag gelöscht", false);
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    DialogHelper.dismissDialog(materialDialog);
                    // dismiss headacheEntry View
                    getActivity().onBackPressed();
                }
            });

            // With back-cancel and outside-touch dismissal both turned off, the positive button is
            // the only way to close the dialog.
            dialogBuilder.cancelable(false);
            dialogBuilder.canceledOnTouchOutside(false);
            dialogBuilder.content("Ein Kopfschmerz-Eintrag wurde auf einem anderen von dir verwendeten Gerät gelöscht und kann dir deshalb nicht mehr angezeigt werden.");
            dialogBuilder.show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the entry only when none was set through setEntry before creation. If no entry
        // existed when the state was saved, the key is absent and getInt yields 0.
        if (savedInstanceState != null && getEntry() == null) {
            int lastEntryId = savedInstanceState.getInt("STATE_HEADACHE_QTY_ID");
            FactorQty lastEntry = HealthDataStore.getInstance().getEntry(lastEntryId);
            setEntry(lastEntry);
        }

        // Stays registered for the fragment's whole lifetime, from onCreate to onDestroy, not only
        // while the fragment is visible.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(headachesChangedReceiver, new IntentFilter("HEADACHES_CHANGED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(headachesChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every time the fragment comes back to the foreground, so edits made on
        // questionnaire pages show up here.
        refreshViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is stored; onCreate looks the entry up again from it.
        if (entry != null) {
            outState.putInt("STATE_HEADACHE_QTY_ID", entry.getFactorQtyId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.headache_entry, container, false);
        view.setClickable(true);
        factorViews = new HashMap<>();
        // The status bar takes the orange header color darkened by 0.2.
        int headerColor = ColorUtils.darken(ContextCompat.getColor(getContext(), R.color.G_brightorange), 0.2);
        ((MainActivity) getActivity()).setStatusBarColor2(headerColor);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null entry here means nothing was set or restored. A non-null entry is checked against
        // the store, which may no longer hold it.
        if (entry == null) {
            showEntryDeletedDialog();
        } else {
            FactorQty fetchedEntry = HealthDataStore.getInstance().getEntry(entry.getFactorQtyId());
            if (fetchedEntry == null) {
                showEntryDeletedDialog();
            }
        }

        // Does nothing if the dialog above has just cleared the entry.
        refreshViews();

    }

    /**
     * Can be called before the view exists; refreshViews then returns at once, and onViewCreated
     * binds the entry later.
     */
    public void setEntry(FactorQty entry) {
        this.entry = entry;
        refreshViews();
    }

    public FactorQty getEntry() {
        return entry;
    }

    /**
     * Rebuilds the whole screen from the current entry and the shared Headache model. It returns
     * without changes when the view or the entry is missing. Click listeners are reassigned on
     * every call, replacing the previous ones.
     */
    private void refreshViews() {
        View view = getView();
        final FactorQty currentEntry = getEntry();
        if (view == null || currentEntry == null) {
            return;
        }

        final Headache headache = FactorManager.getInstance().getHeadache();

        View headacheTypeBlock = view.findViewById(R.id.headache_type_block);
        headacheTypeBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pushFragmentAnimated(MarkdownFragment.newInstance("HeadacheClassificationInfo", "markdown/de_info_headache_diagnosis.md"), false);
            }
        });
        TextView typeText = (TextView) headacheTypeBlock.findViewById(R.id.attackTypeText);
        // The entry's numeric value selects the classification. Any type without its own case
        // below falls through to the not-classifiable text.
        Headache.Type headacheType = Headache.Type.fromQtyValue(currentEntry.getValue());
        String typeString;
        switch (headacheType) {
            case MIGRAINE:
                typeString = getString(R.string.headache_type_migraine);
                break;
            case TTH:
                typeString = getString(R.string.headache_type_tth);
                break;
            case MIGRAINE_PROBABLE:
                typeString = getString(R.string.headache_type_migraine_probable);
                break;
            case TTH_PROBABLE:
                typeString = getString(R.string.headache_type_tth_probable);
                break;
            case DATA_MISSING:
                typeString = getString(R.string.headache_type_data_missing);
                break;
            default:
                typeString = getString(R.string.headache_type_not_classifiable);
                break;
        }
        typeText.setText(typeString);

        // Only DATA_MISSING replaces the icon, with a white-tinted warning on a red circle. Other
        // types keep the icon from the layout.
        if (headacheType == Headache.Type.DATA_MISSING) {
            ImageView imageView = (ImageView) headacheTypeBlock.findViewById(R.id.headacheTypeIcon);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.warning);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(drawable);
            imageView.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.msense_circle_red));
        }

        String dateTimeFormat = getString(R.string.attack_datetime_format);

        View attackBeginTimeBlock = view.findViewById(R.id.attack_start_time_block);
        TextView textView1 = (TextView) attackBeginTimeBlock.findViewById(R.id.smallTitle);
        textView1.setText(R.string.attack_begin_title);
        TextView timeText = (TextView) attackBeginTimeBlock.findViewById(R.id.attackTime);
        timeText.setText(currentEntry.getBegin().toString(dateTimeFormat));
        attackBeginTimeBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.STARTTIME_FRAGMENT);
            }
        });


        View attackEndTimeBlock = view.findViewById(R.id.attack_end_time_block);
        TextView textView2 = (TextView) attackEndTimeBlock.findViewById(R.id.smallTitle);
        textView2.setText(R.string.attack_end_title);
        TextView endTimeText = (TextView) attackEndTimeBlock.findViewById(R.id.attackTime);
        ImageView imageView = (ImageView) attackEndTimeBlock.findViewById(R.id.headacheTimeIcon);
        Drawable iconEndAttackDrawable = ContextCompat.getDrawable(getContext(), R.drawable.headache_end);

        // When isMultiDay() is false, the end block shows the not-set text with unset styling.
        // Otherwise the stored end is formatted with the same pattern as the start.
        if (!currentEntry.isMultiDay()) {
            endTimeText.setText(getString(R.string.migraine_end_not_set));
            imageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_unset));
            imageView.setImageDrawable(iconEndAttackDrawable);
            iconEndAttackDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.msense_button_icon_color_unset), PorterDuff.Mode.SRC_IN);

        } else {
            endTimeText.setText(currentEntry.getEnd().toString(dateTimeFormat));
            imageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set));
            imageView.setImageDrawable(iconEndAttackDrawable);
            iconEndAttackDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.msense_button_icon_color_set), PorterDuff.Mode.SRC_IN);

        }
        attackEndTimeBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.ENDTIME_FRAGMENT);
            }
        });


        subfactorSummaryBlock = (LinearLayout) view.findViewById(R.id.migraineSubfactorSummaryBlock);
        // One row per subfactor of the Headache model. Each row is created once per local id and
        // only rebound on later refreshes. RangeFactor entries get the pain-intensity row; every
        // other entry gets the yes/no row.
        for (ModelEntry subModelEntry : headache.getAllFactors()) {
            YesNoFactorView subfactorView = factorViews.get(subModelEntry.getLocalId());
            if (subfactorView == null) {
                if (subModelEntry instanceof RangeFactor) {
                    subfactorView = new PainIntensityFactorView(this, subModelEntry);
                } else {
                    subfactorView = new YesNoFactorView(this, subModelEntry);
                }
                subfactorSummaryBlock.addView(subfactorView);
                factorViews.put(subModelEntry.getLocalId(), subfactorView);
            }
            // Null when the attack has no child quantity for this subfactor; the row is bound with
            // that null.
            FactorQty entry = findEntryFor(subModelEntry);
            subfactorView.bindEntry(entry);
        }

        View deleteButton = view.findViewById(R.id.delete_attack_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MaterialDialog.Builder dialogBuilder = DialogHelper.createDialog(getContext(), getString(R.string.button_delete_attack), true);
                dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Unregisters before deleting, so this fragment handles no further
                        // HEADACHES_CHANGED broadcast and cannot react to its own deletion with
                        // the deleted dialog.
                        LocalBroadcastManager.getInstance(getContext())
                                .unregisterReceiver(headachesChangedReceiver);
                        currentEntry.delete();
                        DialogHelper.dismissDialog(materialDialog);
                        getActivity().onBackPressed(); // dismiss headacheEntry View
                    }
                });
                dialogBuilder.content(getString(R.string.dialog_delete_attack_confirmation_text));
                dialogBuilder.show();

            }
        });

        // Sent on every refresh that reaches this point, not once per screen.
        MsenseApplication.getInstance().trackScreenWithEvent("Headache Summary", "Migraine Summary");
    }

    /**
     * Looks up the attack by id in the FactorManager's Headache. It returns the first child whose
     * factor id equals the model entry's local id, or null when none matches. It needs a non-null
     * current entry.
     */
    protected FactorQty findEntryFor(ModelEntry modelEntry) {
        FactorQty ret = null;
        FactorQty fq = FactorManager.getInstance().getHeadache().getQuantityById(getEntry().getFactorQtyId());
        for (FactorQty subfactor : fq.getChildren(null)) {
            if (subfactor.getFactorId() == modelEntry.getLocalId()) {
                return subfactor;
            }
        }
        return ret;
    }

    /**
     * Passes the current entry to the activity, which opens the subfactor input at the given page.
     */
    public void openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire startPage) {
        ((MainActivity) getActivity()).showSubfactorInput(startPage, getEntry());
    }

    // Make sure received broadcasts are only handled if they are relevant
    private BroadcastReceiver headachesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while no entry is bound or when the id list extra is absent.
            if (getEntry() == null) {
                return;
            }

            int[] intArrayExtra = intent.getIntArrayExtra("QTY_ID_LIST");
            if (intArrayExtra == null) {
                return;
            }
            int currentEntryId = getEntry().getFactorQtyId();
            // Example: for a list {4, 9} and current id 9, entry 9 is reloaded. A null result
            // leads to the deleted dialog; otherwise the fresh copy is rebound. The loop returns
            // after the first match.
            for (int i = 0; i < intArrayExtra.length; i++) {
                int otherQtyId = intArrayExtra[i];
                if (otherQtyId == currentEntryId) {
                    FactorQty modifiedEntry = HealthDataStore.getInstance().getEntry(currentEntryId);
                    if (modifiedEntry == null) {
                        // entry was deleted
                        showEntryDeletedDialog();
                    } else {
                        // entry was modified
                        setEntry(modifiedEntry);
                    }
                    return;
                }
            }
        }
    };

}
