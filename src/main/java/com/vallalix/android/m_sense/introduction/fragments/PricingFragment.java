/*
 * Static intro page that only names its layout and keeps the base next button behavior.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import com.vallalix.android.msense.R;

public class PricingFragment extends IntroBaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.intro_pricing;
    }
}
