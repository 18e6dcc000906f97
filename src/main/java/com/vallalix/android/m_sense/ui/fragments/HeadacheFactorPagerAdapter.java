package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.pager.TabFragmentPagerAdapter;

/**
 * Pager adapter of the headache questionnaire: one page per question, in the order of
 * {@link HeadacheQuestionaire}. Every page edits the same headache qty.
 */
public class HeadacheFactorPagerAdapter extends TabFragmentPagerAdapter {

    /**
     * The questionnaire's pages; the ordinal is the page's position in the pager.
     */
    public enum HeadacheQuestionaire {
        /**
         * The order of the constants is the order of the pages. getItem and indexOf both rely on
         * the ordinal, so reordering moves pages.
         */
        STARTTIME_FRAGMENT,
        ENDTIME_FRAGMENT,
        PAININTENSITY_FRAGMENT,
        LOCALISATION_FRAGMENT,
        QUALITY_FRAGMENT,
        PAINWHENACTIVE_FRAGMENT,
        EPIPHENOMENA_FRAGMENT,
        AURA_FRAGMENT,
        PAINMEDICATION_FRAGMENT
    }

    /**
     * The headache qty the pages edit; handed to each page when it is created.
     */
    private FactorQty qty;

    public HeadacheFactorPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The count follows the enum, so a new constant adds a page.
        return HeadacheQuestionaire.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        FactorInputFragment fragment;
        // A position outside the enum throws ArrayIndexOutOfBoundsException.
        switch (HeadacheQuestionaire.values()[position]) {
            case STARTTIME_FRAGMENT:
                fragment = new HeadacheStartTimeFragment();
                break;
            case ENDTIME_FRAGMENT:
                fragment = new MigraineEndTimeFragment();
                break;
            case PAININTENSITY_FRAGMENT:
                fragment = new PainIntensityFragment();
                break;
            case LOCALISATION_FRAGMENT:
                fragment = new LocalisationInputFragment();
                break;
            case QUALITY_FRAGMENT:
                fragment = new HeadacheQualityFragment();
                break;
            case PAINWHENACTIVE_FRAGMENT:
                fragment = new PainActivityFragment();
                break;
            case EPIPHENOMENA_FRAGMENT:
                fragment = new HeadacheEpiphenomenaFragment();
                break;
            case AURA_FRAGMENT:
                fragment = new HeadacheAuraFragment();
                break;
            // Only PAINMEDICATION_FRAGMENT is expected here; any constant without its own case
            // would also get the medication page.
            default:
                fragment = new PainMedicationFragment();
                break;
        }

        // The page reads its position and the page count in onCreate to set up its navigation.
        Bundle args = new Bundle();
        args.putInt(FactorInputFragment.ARG_PAGE, position);
        args.putInt(FactorInputFragment.ARG_NUM_PAGES, getCount());
        fragment.setArguments(args);

        // A page created before setFactorQty starts without a qty and gets it from setFactorQty.
        if (qty != null) {
            fragment.setQty(qty);
        }
        return fragment;
    }

    /**
     * Position of the page of a question; -1 for null.
     */
    public int indexOf(HeadacheQuestionaire questionaire) {
        if (questionaire == null) {
            return -1;
        }
        // The position equals the ordinal, matching the order of getItem.
        return questionaire.ordinal();
    }

    /**
     * Sets the headache qty for pages created later and hands it to the pages that exist.
     */
    public void setFactorQty(ViewPager pager, FactorQty qty) {
        // Stored first, so pages created after this call get the same qty in getItem.
        this.qty = qty;
        for (int i = 0; i < getCount(); i++) {
            // Positions without an existing fragment give null and are skipped.
            FactorInputFragment fragment = (FactorInputFragment) getFragmentAt(pager, i);
            if (fragment != null) {
                fragment.setQty(qty);
            }
        }
    }

    /**
     * Binds the existing pages to the current values of their qty.
     */
    public void refreshFragments(ViewPager pager) {
        for (int i = 0; i < getCount(); i++) {
            FactorInputFragment fragment = (FactorInputFragment) getFragmentAt(pager, i);
            if (fragment != null) {
                fragment.refreshContent();
            }
        }
    }

    /**
     * No page of the questionnaire handles a back press itself, so it is always left to the
     * activity.
     */
    public boolean handleBackPress(ViewPager pager) {
        return true;
    }
}
