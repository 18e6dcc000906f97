/*
 * Mood scale input built on ScaleInputFragment, supplying its own control layout and leaving label
 * setup empty.
 */
package com.vallalix.android.m_sense.ui.fragments;

import com.vallalix.android.msense.R;

public class MoodScaleFragment extends ScaleInputFragment {
    private static final String TAG = MoodScaleFragment.class.getSimpleName();

    public MoodScaleFragment() {
    }

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_moodscale_inputcontrol;
    }

    @Override
    protected void setupLabels() {
        // do nothing
    }
}
