/*
 * Shows every enabled factor except day medication and notes as a tab in a swipe-lockable view
 * pager, tinting the toolbar, tab strip and status bar from the selected factor's color.
 * activeFactor is the shared state: it is restored from a saved id, replaced by page changes or
 * setActiveFactor, and read by showSelectedFactor to move the pager and by trackFactorView for
 * analytics. The local broadcast "ACTION_ACTIVE_FACTOR_CHANGED" reloads the factor list and
 * rebuilds the tab icons. Menu items filter the adapter by headache group, and the
 * DayChangeAwareFragment hooks are left empty.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.exception.IllegalFactorException;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.vallalix.android.m_sense.util.ViewIdGenerator;
import com.vallalix.android.msense.R;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Fragment to display activated factors in different tabs.
 */
public class FactorAnalysisFragment extends DayChangeAwareFragment implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = FactorAnalysisFragment.class.getSimpleName();

    private SwipeLockViewPager viewPager;
    private FactorStatisticsPagerAdapter pagerAdapter;
    /**
     * Null until restored in onCreate, set through setActiveFactor, or replaced when a page is
     * selected.
     */
    private FactorBase activeFactor;
    /**
     * Backing list for the adapter; reloadFactors replaces it as a whole.
     */
    private List<FactorBase> factors;
    private TabLayout tabLayout;
    /**
     * Last group applied. It starts null, so the first filterByGroup(ALL) in onCreateView always
     * reaches the adapter.
     */
    private Headache.Group headacheGroup;



    /**
     * Reloads the factor list on each broadcast received between onResume and onDestroy.
     */
    private BroadcastReceiver activeFactorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadFactors();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState!=null) {
            // Only the local id survives the state bundle; the factor object is looked up again
            // through FactorManager.
            int activeFactorId = savedInstanceState.getInt("STATE_FACTOR_ID");
            activeFactor = (FactorBase) FactorManager.getInstance().getFactor(activeFactorId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the local id that onCreate reads back.
        outState.putInt("STATE_FACTOR_ID", activeFactor.getLocalId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_viewpager_factor_analysis, container, false);

        viewPager = (SwipeLockViewPager) v.findViewById(R.id.factor_analysis_viewpager);
        // Replaces the layout id with a newly generated one, so two pagers inflated from this
        // layout do not share an id.
        viewPager.setId(ViewIdGenerator.generateId());

        // The adapter receives the list before the group filter is applied; filterByGroup then
        // sets ALL and refreshes the pager.
        factors = loadFactors();
        pagerAdapter = new FactorStatisticsPagerAdapter(getChildFragmentManager(), getContext());
        pagerAdapter.setFactors(factors);
        filterByGroup(Headache.Group.ALL);

        final View toolbar = v.findViewById(R.id.factor_analysis_toolbar);
        // The initial toolbar and tab colors come from the first factor in the list, not from
        // activeFactor, so the list must not be empty here.
        int defaultColor = factors.get(0).getColor2();
        toolbar.setBackgroundColor(defaultColor);
        ((MainActivity) getActivity()).setStatusBarColor2(ColorUtils.darken(activeFactor.getColor2(),0.2));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page events that arrive after the view is gone are ignored.
                if (getView() != null) {
                    // activeFactor is updated first so onFactorSelected tracks the new factor. The
                    // colors then follow the same scheme as the initial setup: the toolbar gets
                    // the base color, the tab strip is lightened by 0.3, the indicator uses the
                    // base color, and the status bar is darkened by 0.2.
                    activeFactor = pagerAdapter.getFactorAt(position);
                    onFactorSelected(activeFactor, position);
                    toolbar.setBackgroundColor(activeFactor.getColor2());
                    tabLayout.setBackgroundColor(ColorUtils.lighten(activeFactor.getColor2(), 0.3));
                    tabLayout.setSelectedTabIndicatorColor(activeFactor.getColor2());
                    ((MainActivity) getActivity()).setStatusBarColor2(ColorUtils.darken(activeFactor.getColor2(),0.2));
                    updateTabAlphas(position);
                }
            }
        });

        tabLayout = (TabLayout) v.findViewById(R.id.factor_analysis_tablayout);
        tabLayout.setBackgroundColor(ColorUtils.lighten(defaultColor, 0.3));
        tabLayout.setSelectedTabIndicatorColor(defaultColor);
        // Creates one tab per adapter page; their custom icon views are attached later by
        // refreshTabs.
        tabLayout.setupWithViewPager(viewPager);

        ImageView backButton = (ImageView) v.findViewById(R.id.factorinput_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter gets the back press before the activity handles it.
                pagerAdapter.handleBackPress(viewPager);
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    /**
     * The selected tab is fully opaque and all others are at half alpha; this relies on every tab
     * already having a custom view from refreshTabs.
     */
    protected void updateTabAlphas(int position) {
        for (int i =0; i<tabLayout.getTabCount();i++) {
            if (i == position) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.getCustomView().setAlpha(1);
            } else {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.getCustomView().setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so getView is non-null: icons are built first, then the pager
        // jumps to activeFactor.
        refreshTabs();
        showSelectedFactor();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(activeFactorReceiver, new IntentFilter("ACTION_ACTIVE_FACTOR_CHANGED"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(activeFactorReceiver);
        super.onDestroy();
    }

    private void reloadFactors() {
        List<FactorBase> factors = loadFactors();
        setFactors(factors);
    }

    private List<FactorBase> loadFactors() {
        // The list from FactorManager is changed in place; removing a factor that is not in it
        // leaves the list unchanged.
        List<FactorBase> factors = FactorManager.getInstance().getSortedEnabledFactors();
        // the day medication and notes factors get no tab
        factors.remove(FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_day_medication)));
        factors.remove(FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_notes)));
        return factors;
    }

    private void setFactors(List<FactorBase> factors) {
        this.factors = factors;
        refreshTabs();
    }

    private void refreshTabs() {
        if (getView() != null) {
            // The adapter is updated before the tabs are revisited, because each tab's icon comes
            // from getItemId, cast to int and used as a factor id for FactorManager.getFactor.
            pagerAdapter.setFactors(factors);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(createTabIcon((int) pagerAdapter.getItemId(i)));
            }
            // Alphas are reapplied because newly created icon views start fully opaque.
            updateTabAlphas(tabLayout.getSelectedTabPosition());
        }
    }

    private View createTabIcon(int i) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(FactorManager.getInstance().getFactor(i).getIcon(getContext()));
        // SRC_IN with white paints every visible pixel of the icon white while keeping its
        // transparency.
        imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        return imageView;
    }

    @Override
    void loadData() {
    }

    @Override
    public LocalDate getSelectedDay() {
        return null;
    }

    @Override
    void onDayChanged(LocalDate selectedDate) {
    }

    /**
     * Refreshes the pager's fragments before recording the factor; when called from
     * onPageSelected, the factor passed is already activeFactor.
     */
    protected void onFactorSelected(FactorBase factor, int position) {
        pagerAdapter.refreshFragments(viewPager);
        activeFactor = factor;
        trackFactorView(position);
    }

    public void trackFactorView(int index) {
        // Label is "AD, " followed by the active factor's display name.
        String trackingLabel = "AD, " + FactorNames.getName(activeFactor);
        ((MsenseApplication) getActivity().getApplication()).trackScreenWithEvent("AnalysisFactorDetail", trackingLabel);
    }


    /**
     * Does nothing until onCreateView has built the adapter and pager. Tracking happens only when
     * both activeFactor and the activity are present, and an IllegalFactorException thrown in the
     * try block is logged and swallowed.
     */
    public void showSelectedFactor() {
        if (pagerAdapter != null && viewPager != null) {
            int index = pagerAdapter.indexOfFactor(activeFactor);
            try {
                viewPager.setCurrentItem(index);
                if (activeFactor != null && getActivity() != null) {
                    trackFactorView(index);
                    return;
                }
            } catch (IllegalFactorException e) {
                MsenseApplication.getInstance().logError(e);
            }
        }
    }

    /**
     * Safe to call before the view exists: the value is kept and applied when onViewCreated calls
     * showSelectedFactor.
     */
    public void setActiveFactor(FactorBase activeFactor) {
        this.activeFactor = activeFactor;
        showSelectedFactor();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for unknown item ids so other handlers can process them.
        boolean handeled = true;
        switch (item.getItemId()) {
            case R.id.menu_filteritem_all:
                filterByGroup(Headache.Group.ALL);
                break;
            case R.id.menu_filteritem_migraine:
                filterByGroup(Headache.Group.MIGRAINE);
                break;
            case R.id.menu_filteritem_tth:
                filterByGroup(Headache.Group.TTH);
                break;
            default:
                handeled = false;
        }
        return handeled;
    }

    /**
     * Repeating the current group does nothing; a new group is stored, passed to the adapter, and
     * the pager is refreshed.
     */
    private void filterByGroup(Headache.Group group) {
        if (group != this.headacheGroup) {
            this.headacheGroup = group;
            pagerAdapter.setGroup(group);
            pagerAdapter.refreshGroup(viewPager);
        }
    }
}
