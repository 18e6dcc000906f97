/*
 * Static intro page that only names its layout and keeps the base class's next button behavior.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import com.vallalix.android.msense.R;

public class CustomerValue2Fragment extends IntroBaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.intro_customer_value_2;
    }
}
