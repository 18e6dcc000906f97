/*
 * Lists every selectable factor as on/off switches grouped by category, and turns each switch
 * change into an enable or disable call on FactorManager. Factors are sorted by name, bucketed
 * into a map keyed by category, and one MsenseSwitchSelector is added for each category in the
 * order FactorManager gives category names; categories with no factors are skipped. A local
 * broadcast receiver registered in onCreateView keeps the location switch in step with user data
 * changes. onDestroyView announces that active factors may have changed, then unregisters that
 * receiver.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.selector.MsenseSwitchSelector;
import com.vallalix.android.m_sense.ui.selector.SwitchSelectorListener;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.LocationHelper;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment {

    /**
     * Holds the selector built most recently by addFactorSelector, so with several categories it
     * refers only to the last group added; the receiver reaches the location switch only through
     * this reference.
     */
    MsenseSwitchSelector selectorView;

    private Comparator<com.vallalix.android.m_sense.data.model.factor.ModelEntry> factorComparator = new Factor.NameComparator();

    /**
     * On each user data broadcast the switch is checked only when the user allows location and
     * LocationHelper reports it available; if either is false, it is unchecked. Nothing happens
     * while no selector or switch exists.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(selectorView != null && selectorView.getLocationSwitch() != null) {
                if(User.getInstance().isAllowsLocation() && LocationHelper.isLocationAvailable(getActivity())) {
                    selectorView.getLocationSwitch().setChecked(true);
                } else {
                    selectorView.getLocationSwitch().setChecked(false);
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        ((ImageView)rootView.findViewById(R.id.settings_backbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Consume touch events
        rootView.setClickable(true);

        LinearLayout factorContainer = (LinearLayout)rootView.findViewById(R.id.settings_factor_group_container);

        // The values are copied into a new list so they can be sorted without reordering the map
        // inside FactorManager.
        List<FactorBase> selectableFactors = new ArrayList<FactorBase>(FactorManager.getInstance().getSelectableFactors().values());
        // sort list
        Collections.sort(selectableFactors, factorComparator);

        // Map order does not matter because display order comes from getCategoryNames. Appending
        // in sorted order keeps each group sorted: A(X), B(Y), C(X) gives X:[A, C] and Y:[B].
        Map<String, List<FactorBase>> groupedFactors = new HashMap<>();
        for(com.vallalix.android.m_sense.data.model.factor.ModelEntry factorEntry : selectableFactors) {
            // The loop variable is typed as ModelEntry, but the list holds only FactorBase, so
            // this cast always succeeds.
            FactorBase factor = (FactorBase)factorEntry;
            if(!groupedFactors.containsKey(factor.getCategory())) {
                groupedFactors.put(factor.getCategory(), new ArrayList<FactorBase>());
            }
            groupedFactors.get(factor.getCategory()).add(factor);
        }

        for(String category : FactorManager.getInstance().getCategoryNames()) {
            // A category with no factors gets null from the map, and addFactorSelector returns
            // early for it. Categories not returned by getCategoryNames are never shown.
            addFactorSelector(factorContainer, category, groupedFactors.get(category));
        }

        // track screen view
        Tracker t = ((MsenseApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("SC Settings");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Registered on every onCreateView and unregistered in onDestroyView, so registrations
        // stay paired across back-stack round trips.
        final IntentFilter filter = new IntentFilter("USER_DATA_CHANGE");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(settingsReceiver, filter);

        return rootView;
    }

    /**
     * Adds one switch group to parent. The group's initial checked states come from matching each
     * factor against FactorManager's enabled list.
     */
    private void addFactorSelector(LinearLayout parent, String groupName, final List<FactorBase> factors) {

        if(factors == null || factors.isEmpty()) {
            return;
        }

        // isSelected runs parallel to factors and is matched by local id. For factors with ids [3,
        // 7] and enabled ids {7}, it becomes [false, true].
        boolean[] isSelected = new boolean[factors.size()];
        List<FactorBase> activeFactors  = FactorManager.getInstance().getEnabledFactors();
        int i = 0;
        for(FactorBase currentFactor : factors) {
            isSelected[i] = false;
            for(com.vallalix.android.m_sense.data.model.factor.ModelEntry activeFactor : activeFactors){
                if(activeFactor.getLocalId() == currentFactor.getLocalId()) {
                    isSelected[i] = true;
                }
            }
            i++;
        }

        // Switchselectorview
        selectorView = new MsenseSwitchSelector(getContext());

        // Each toggle is applied to FactorManager at once, with the item cast to FactorBase to
        // match the list given to populate.
        SwitchSelectorListener singleFactorListener = new SwitchSelectorListener(){

            @Override
            public void onItemSelected(Object item) {
                FactorManager.getInstance().enableFactor((FactorBase) item);
            }

            @Override
            public void onItemDeselected(Object item) {
                FactorManager.getInstance().disableFactor((FactorBase) item);
            }

        };

        // add to ui
        selectorView.populate(getActivity(), groupName, factors, isSelected, singleFactorListener);

        // Groups are appended in call order, so they appear in getCategoryNames order.
        parent.addView(selectorView);

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Notify that the active factors may have changed
        Intent activeFactorsChangedIntent = new Intent("ACTION_ACTIVE_FACTOR_CHANGED");
        // The broadcast is sent on every view teardown, whether or not any switch changed. The
        // receiver is removed only after the broadcast is sent.
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(activeFactorsChangedIntent);

        // Unregister local broadcast receiver
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(settingsReceiver);
    }


}
