package com.vallalix.android.m_sense.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.pager.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Pager adapter for navigation between factor fragments.
 */
public class FactorPagerAdapter extends TabFragmentPagerAdapter {

  /**
   * Date which the displayed factors relate to.
   */
  protected LocalDate selectedDay = null;

  /**
   * List of factors which are managed by the adapter.
   */
  protected List<FactorBase> factors = new ArrayList<>();

  public FactorPagerAdapter(android.support.v4.app.FragmentManager fm) {
    super(fm);
  }

  public FactorBase getFactorAt(int position) {
    return factors.get(position);
  }

  /**
   * Matches on local id rather than identity; returns -1 for null or when no factor matches.
   */
  public int indexOfFactor(FactorBase entry) {

    if (entry == null) {
      return -1;
    }

    int offset = 0;
    for (FactorBase f : factors) {
      if (!(f.getLocalId() == entry.getLocalId())) {
        offset++;
      } else {
        return offset;
      }
    }

    return -1;
  }

  @Override
  public int getCount() {
    return factors.size();
  }

  @Override
  public Fragment getItem(int position) {
    // The day is passed before the fragment is attached, so it must already be set through
    // setSelectedDay.
    FactorPagerFragment fragment = FactorPagerFragment.createFragment(factors.get(position));

    fragment.onDayChanged(selectedDay);

    return fragment;
  }

  @Override
  public long getItemId(int position) {
    // Item ids are local ids, and fragment tags are built from them; two factors sharing a local
    // id would map to one fragment.
    return factors.get(position).getLocalId();
  }

  @Override
  public int getItemPosition(Object object) {
    // Returns POSITION_NONE when the fragment's factor has left the list, so the pager drops that
    // fragment.
    FactorPagerFragment fragment = (FactorPagerFragment) object;
    int offset = 0;

    for (FactorBase f : factors) {
      if (!(fragment.getFactor().getLocalId() == f.getLocalId())) {
        offset++;
      } else {
        return offset;
      }
    }

    return POSITION_NONE;
  }

  /**
   * Input factors when changed can have subfactors for a selected date (like the symptom strength on a body location, or
   * the intensity of a certain mood on a certain location. In this cases a date select must reset all the subfactor content
   * of all factors, because otherwise it would display obsolete data (from a different date) until the fragments are restored.
   */
  public void refreshFragments(ViewPager pager) {
    for (int i = 0; i < getCount(); i++) {
      FactorPagerFragment fragment = (FactorPagerFragment) getFragmentAt(pager, i);
      if (fragment != null) {
        fragment.onDataReset();
      }
    }
  }

  public boolean handleBackPress(ViewPager pager) {
    // True means no fragment took the back press; the first fragment that handles it stops the
    // loop, so later ones are not asked.
    boolean backpresshandled = true;
    for (int i = 0; i < getCount(); i++) {
      Fragment fragment = getFragmentAt(pager, i);

      if (fragment != null && fragment instanceof BackPressHandler) {
        if (((BackPressHandler) fragment).isNavigationEnabled()) {
          backpresshandled = false;
          break;
        }
      }
    }

    return backpresshandled;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return "";
  }

  public void setFactors(List<FactorBase> factors) {
    // Keeps the caller's list rather than copying it, so later changes to that list need another
    // notify.
    this.factors = factors;
    notifyDataSetChanged();
  }

  public void setSelectedDay(LocalDate selectedDay) {
    this.selectedDay = selectedDay;
  }
}
