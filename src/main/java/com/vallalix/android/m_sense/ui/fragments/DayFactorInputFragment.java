/*
 * Shows the enabled factors for one day as pages of a swipe pager and keeps the chosen day and
 * factor across recreation. onCreate restores both from the bundle, or falls back to the
 * application's current day. onCreateView builds the pager and adapter and stores the sorted
 * factor list, and onViewCreated pushes that list into the adapter and moves to the selected
 * factor. Page changes update the selected factor, tint the status bar and log a screen event. A
 * local broadcast reloads the list, and day changes flow through loadData into the adapter and the
 * date label.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.exception.IllegalFactorException;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.DateLabels;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.vallalix.android.m_sense.util.ViewIdGenerator;
import com.vallalix.android.msense.R;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Fragment showing the day factor inputs, one factor per page of a view pager.
 */

public class DayFactorInputFragment extends DayChangeAwareFragment {

    private final static String TAG = DayFactorInputFragment.class.getSimpleName();

    private TextView dateView;
    private FactorPagerAdapter adapter;
    private SwipeLockViewPager pager;

    private LocalDate startDay;
    private List<FactorBase> factors;
    /**
     * Track the currently selected factor in the pager
     */
    private FactorBase selectedFactor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check for any previously saved state (restore selected date and factor)
        if (savedInstanceState != null) {
            if (startDay == null) {
                // The day was saved as epoch millis of its UTC midnight, and rebuilding it in the
                // UTC zone returns the same calendar date whatever the device zone is.
                startDay = new LocalDate(savedInstanceState.getLong("STATE_DAY_START_UTC"), DateTimeZone.UTC);
            }
            if (savedInstanceState.containsKey("STATE_FACTOR_ID")) {
                // Only present when a factor was selected at save time; otherwise selectedFactor
                // stays null until a page is selected or set.
                selectedFactor = (FactorBase) FactorManager.getInstance().getFactor(savedInstanceState.getInt("STATE_FACTOR_ID"));
            }
        }
        // this will get called if no saved start day restored from bundle
        if (startDay == null) {
            startDay = ((MsenseApplication) getContext().getApplicationContext()).getCurrentDay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the day as its UTC start-of-day millis, the exact form onCreate reads back.
        outState.putLong("STATE_DAY_START_UTC", startDay.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());
        // Only stored when a factor is selected; before any page was selected or synced it is
        // left out.
        if (selectedFactor != null) {
            outState.putInt("STATE_FACTOR_ID", selectedFactor.getLocalId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_dayfactor_inputs, container, false);
        dateView = (TextView) view.findViewById(R.id.date);
        pager = (SwipeLockViewPager) view.findViewById(R.id.viewpager_factor_inputs);
        // Gives each pager instance its own generated view id instead of the fixed id from the
        // layout.
        pager.setId(ViewIdGenerator.generateId());

        adapter = new FactorPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // keep track of selected position / selected factor
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A page change can arrive after the view is torn down; state is left untouched
                // then.
                if (getView() == null) {
                    return;
                }
                selectedFactor = adapter.getFactorAt(position);
                onFactorPageChanged(selectedFactor, position);
            }
        });

        // ui elements
        ImageView backButton = (ImageView) view.findViewById(R.id.factorinput_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity back navigation runs only when the adapter's handleBackPress returns
                // true.
                if (adapter.handleBackPress(pager)) {
                    getActivity().onBackPressed();
                }
            }
        });

        // getView() is still null inside onCreateView, so this only stores the list; refreshPager
        // in onViewCreated hands it to the adapter.
        loadFactors();
        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the adapter must hold the factors before indexOfFactor can locate the
        // selected one.
        refreshPager();
        syncPagerToFactor();
    }

    /**
     * Any ACTION_ACTIVE_FACTOR_CHANGED broadcast replaces the whole list with a fresh sorted list
     * of enabled factors.
     */
    private BroadcastReceiver factorChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFactors();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(factorChangeReceiver, new IntentFilter("ACTION_ACTIVE_FACTOR_CHANGED"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(factorChangeReceiver);
        super.onDestroy();
    }

    private void loadFactors() {
        setFactors(FactorManager.getInstance().getSortedEnabledFactors());
    }

    private void setFactors(List<FactorBase> factors) {
        this.factors = factors;
        refreshPager();
    }

    private void refreshPager() {
        // Before the view exists the list is only kept in the field and applied later.
        if (getView() != null) {
            adapter.setFactors(factors);
        }
    }

    /**
     * @param factor   The selected factor
     * @param position The position at ViewPager
     */
    protected void onFactorPageChanged(FactorBase factor, int position) {

        // Child pages are refreshed before the new selection is recorded and the status bar is
        // recoloured.
        adapter.refreshFragments(pager);
        selectedFactor = factor;
        //ALTER COLOR OF STATUS BAR TO A DARKER SHADE OF THE FACTOR COLOR
        ((MainActivity) getActivity()).setStatusBarColor2(ColorUtils.darken(selectedFactor.getColor2(), 0.2));
        logFactorSelection(position);
    }

    public void logFactorSelection(int position) {

        // The event text is "FI, " followed by the factor's display name, tracked under the
        // "DayFactorInput" screen.
        String logString = "FI, " + FactorNames.getFactorName(selectedFactor);
        ((MsenseApplication) getActivity().getApplication()).trackScreenWithEvent("DayFactorInput", logString);
    }

    @Override
    public void loadData() {
        // Does nothing until the view exists, so a day change before onCreateView only updates
        // startDay.
        if (getView() != null) {
            adapter.setSelectedDay(startDay);
            dateView.setText(DateLabels.describeDate(getContext(), startDay));
        }
    }

    /**
     * Moves the pager to the selected factor,
     * also updating the status bar color to reflect selected factor and firing the analytic event
     */
    public void syncPagerToFactor() {
        // setSelectedFactor may run before onCreateView has built these; the factor is then only
        // stored, and onViewCreated performs the sync.
        if (adapter == null || pager == null) {
            return;
        }

        try {
            // An IllegalFactorException from this block is logged rather than propagated, leaving
            // the pager where it was.
            int position = adapter.indexOfFactor(selectedFactor);
            pager.setCurrentItem(position);
            // No status bar tint or event without a factor or while detached from an activity.
            if (selectedFactor != null && this.getActivity() != null) {

                logFactorSelection(position);
                ((MainActivity) getActivity()).setStatusBarColor2(ColorUtils.darken(selectedFactor.getColor2(), 0.2));

            }
        } catch (IllegalFactorException e) {
            MsenseApplication.getInstance().logError(e);
        }
    }

    @Override
    public LocalDate getSelectedDay() {
        return startDay;
    }

    public void setSelectedFactor(FactorBase factor) {
        this.selectedFactor = factor;
        syncPagerToFactor();
    }

    @Override
    public void onDayChanged(LocalDate day) {
        // Stores the day first, so loadData and getSelectedDay both see the new value.
        this.startDay = day;
        loadData();
    }
}
