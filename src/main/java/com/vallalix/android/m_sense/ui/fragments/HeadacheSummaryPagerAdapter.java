/*
 * Feeds HeadacheSummaryFragment's pager with one HeadacheEntryFragment for each headache entry of
 * a chosen day. setDay loads and sorts that day's entries and notifies the pager. Item ids are
 * entry ids, which both tag the page fragments and let createPageFragment find them again.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.pager.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

public class HeadacheSummaryPagerAdapter extends TabFragmentPagerAdapter {

    protected List<FactorQty> headaches = new ArrayList<>();
    protected LocalDate selectedDay = null;


    public HeadacheSummaryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the day's entries into a new list before sorting them in FactorQty's natural order,
     * then swaps the list in and notifies observers.
     */
    public void setDay(LocalDate day)
    {
        selectedDay = day;
        List<FactorQty> entries = new ArrayList<>(HealthDataStore.getInstance().getEntries(day));
        Collections.sort(entries);
        setHeadaches(entries);
    }

    /**
     * Scans the list for the entry id; 0 and unknown ids give -1, which callers treat as not
     * found.
     */
    public int getPositionForHeadache(int headacheId)
    {
        if(headacheId == 0)
            return -1;

        int position = 0;
        for (FactorQty entry : headaches) {
            if (entry.getFactorQtyId() + 0 == headacheId)
                return position;
            position++;
        }
        return -1;
    }

    private void setHeadaches(List<FactorQty> headaches)
    {
        this.headaches = headaches;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headaches.size();
    }

    @Override
    public Fragment getItem(int position) {
        HeadacheEntryFragment headacheFragment = HeadacheEntryFragment.newInstance();
        headacheFragment.setEntry(headaches.get(position));
        return headacheFragment;
    }

    /**
     * Reports each existing fragment's new index by entry id, or POSITION_NONE so the pager drops
     * pages whose entry left the list after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        HeadacheEntryFragment f = (HeadacheEntryFragment)object;
        int idx = 0;
        for(FactorQty entry : headaches) {
            if(f.getEntry().getFactorQtyId() == entry.getFactorQtyId())
                return idx;
            idx++;
        }
        return POSITION_NONE;
    }

    /**
     * The entry id serves as item id, so a page keeps its fragment tag even when entries are
     * reordered.
     */
    @Override
    public long getItemId(int position)
    {
        return headaches.get(position).getFactorQtyId();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        FactorQty headache = headaches.get(position);
        String time = "";
        if(headache.isMultiDay()) {
            if(headache.getBegin().toLocalDate().isEqual(headache.getEnd().toLocalDate()))
                time = DateTimeFormat.forPattern("d. MMM").print(headache.getBegin()) + "\n";
            else
                time = DateTimeFormat.forPattern("d. MMM").print(headache.getBegin()) +
                        " - " + DateTimeFormat.forPattern("d. MMM").print(headache.getEnd()) + "\n";
        } else {

            time = DateTimeFormat.forPattern("d. MMM").print(headache.getBegin()) + "\n";
        }
        if(headache.isMultiDay()) {
            // The time() period type folds days into hours, e.g. a span of 1 day, 3 hours and 5
            // minutes prints as 27 h 5 min.
            Period timeDiff = new Period(headache.getBegin(), headache.getEnd(), PeriodType.time());
            time += "Dauer: " + timeDiff.getHours() + " h " + timeDiff.getMinutes() + " min";
        }else{

            time += "Dauer: ?";
        }
        return time;
    }

    /**
     * Finds an already-added page fragment by the tag built from the pager id and the entry id;
     * returns null if that page has not been created.
     */
    public Fragment createPageFragment(ViewPager viewPager, int i) {
        String name = makeFragmentName(viewPager.getId(), getItemId(i));
        return fragmentManager.findFragmentByTag(name);
    }


}
