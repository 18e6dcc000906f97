/*
 * Supplies the intro pages to a ViewPager in the order of the IntroScreen enum. It creates a fresh
 * fragment for each position and passes the enum constant's name as that fragment's analytics
 * screen name. findPagerFragment looks up an already added page through the tag scheme of the base
 * adapter's makeFragmentName.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.vallalix.android.m_sense.ui.pager.TabFragmentPagerAdapter;

public class IntroPagerAdapter extends TabFragmentPagerAdapter {

    /**
     * Declaration order is page order: position 0 is INTRO_WELCOME, position 11 is INTRO_LAST, and
     * getCount follows the number of constants.
     */
    public enum IntroScreen {
        INTRO_WELCOME,
        INTRO_CUSTOMER_VALUE_1,
        INTRO_CUSTOMER_VALUE_2,
        INTRO_PRICING,
        INTRO_PREPARE_DATA_ENTRY,
        INTRO_GENDER,
        INTRO_AGE,
        INTRO_HEADACHE_FREQUENCY,
        INTRO_LOCATION,
        INTRO_LEGAL,
        INTRO_REGISTER,
        INTRO_LAST
    }

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return IntroScreen.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        // A position outside 0 to 11 fails here with ArrayIndexOutOfBoundsException, so the
        // default branch is reached only if a constant has no case.
        IntroScreen scr = IntroScreen.values()[position];
        switch (scr) {
            case INTRO_WELCOME:
                result = new StartFragment();
                break;
            case INTRO_CUSTOMER_VALUE_1:
                result = new CustomerValue1Fragment();
                break;
            case INTRO_CUSTOMER_VALUE_2:
                result = new CustomerValue2Fragment();
                break;
            case INTRO_PRICING:
                result = new PricingFragment();
                break;
            case INTRO_PREPARE_DATA_ENTRY:
                result = new PreViewPagerFragment();
                break;
            case INTRO_GENDER:
                result = new GenderFragment();
                break;
            case INTRO_AGE:
                result = new IntroAgeFragment();
                break;
            case INTRO_HEADACHE_FREQUENCY:
                result = new HeadacheFrequencyFragment();
                break;
            case INTRO_LOCATION:
                result = new LocationFragment();
                break;
            case INTRO_LEGAL:
                result = new LegalFragment();
                break;
            case INTRO_REGISTER:
                result = new RegisterFragment();
                break;
            case INTRO_LAST:
                result = new IntroLastFragment();
                break;
            default:
                throw new IllegalStateException("Illegal intro fragment position (pos=." + position + ")");

        }

        // For example, position 6 gives an IntroAgeFragment with ANALYTICS_SCREEN_NAME
        // "INTRO_AGE", which the fragment reads back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("ANALYTICS_SCREEN_NAME", scr.name());
        result.setArguments(arguments);

        return result;
    }

    public Fragment findPagerFragment(ViewPager viewPager, int pos) {
        String tag = makeFragmentName(viewPager.getId(), getItemId(pos));
        // Returns null when the page has not yet been added to the fragment manager.
        return fragmentManager.findFragmentByTag(tag);
    }
}
