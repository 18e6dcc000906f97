/*
 * Welcome page that adds one extra link to the base layout. Tapping intro_start_directly_to_login
 * hands control to a method on IntroActivity, while the next button keeps the base behavior of
 * advancing the intro.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.msense.R;

public class StartFragment extends IntroBaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.intro_start;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        result.findViewById(R.id.intro_start_directly_to_login).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((IntroActivity) getActivity()).openHuaweiProtectedApps();
            }
        });

        return result;
    }
}
