/*
 * Supplies the pages of the factor statistics ViewPager. Each position maps to a factor from the
 * inherited factors list, and getItem creates the page type that fits it, passing the currently
 * stored group. When a page changes its filter, it stores the group here and calls refreshGroup,
 * which hands the group to every page already instantiated.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.data.model.factors.presets.ToggleFactor;
import com.vallalix.android.m_sense.util.FactorManager;

import org.joda.time.LocalDate;

public class FactorStatisticsPagerAdapter extends FactorPagerAdapter {

    private Headache.Group group;
    private final Context context;


    public FactorStatisticsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }


    @Override
    public Fragment getItem(int pos) {
        FactorBase factor = factors.get(pos);

        Fragment createdFragment;

        // The period factor is matched by local id and gets its own page; yes/no factors get the
        // yes/no layout.
        if (factor.getLocalId() == FactorManager.getInstance().getPeriod().getLocalId()) {
            createdFragment = PeriodStatisticsFragment.newInstance3(factor, group);
        } else if (factor instanceof ToggleFactor) {
            createdFragment = YesNoFactorStatisticsFragment.newInstance2(factor, group);
        } else {
            createdFragment =  FactorStatisticsFragment.newInstance(factor, group);
        }
        return createdFragment;
    }

    @Override
    public void setSelectedDay(LocalDate date) {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Must be called before any page is created, because the page factories call group.ordinal().
     */
    public void setGroup(Headache.Group group) {
        this.group = group;
    }

    @Override
    public void refreshFragments(ViewPager pager) {
        // NOP
    }

    @Override
    public boolean handleBackPress(ViewPager pager) {
        return true;
    }


    public void refreshGroup(ViewPager pager) {
        for (int i = 0; i < getCount(); ++i) {
            // The cast requires every page to be a FactorStatisticsFragment or a subclass. Each
            // page's setGroup ignores an unchanged group, which stops the nested refreshes it
            // starts.
            FactorStatisticsFragment fsf = (FactorStatisticsFragment) getFragmentAt(pager, i);
            // Skip pages that are not instantiated
            if (fsf != null) {
                fsf.setGroupFromParent(group);
            }
        }
    }


    // finds the tab title
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }



}
