/*
 * Asks how often headaches occur per month through a seven-entry picker and stores the chosen rate
 * on the shared User. The picker index doubles as the index into the frequencies array, so
 * restoring a stored rate and saving the selection are inverse mappings. The next button's
 * listener here replaces the base one so the rate is saved before advancing.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.msense.R;

public class HeadacheFrequencyFragment extends IntroBaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG4 = HeadacheFrequencyFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_headache_frequency;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Index-aligned with values: index 0 stores 0.5 for the "less than once" option, and
        // indices 1 to 6 store their own index, so index 6 stands for the top option.
        final float[] frequencies = {0.5f, 1, 2, 3, 4, 5, 6};

        final String[] values = {getString(R.string.intro_user_attacks_option_less_than_1x_month),
                getString(R.string.intro_user_attacks_option_1x_month),
                getString(R.string.intro_user_attacks_option_2x_month),
                getString(R.string.intro_user_attacks_option_3x_month),
                getString(R.string.intro_user_attacks_option_4x_month),
                getString(R.string.intro_user_attacks_option_5x_month),
                getString(R.string.intro_user_attacks_option_more_than_5_month)};
        final MsenseNumberPicker picker = (MsenseNumberPicker) result.findViewById(R.id.intro_numberpicker_attack_frequency);
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(true);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // An unbounded interval keeps a long press from auto-stepping, and disabling wrap stops
        // the wheel from cycling past either end.
        picker.setOnLongPressUpdateInterval(Long.MAX_VALUE);
        picker.setWrapSelectorWheel(false);

        // Maps the stored rate back to an index: 0 (nothing stored yet) preselects index 1, 0.5
        // selects index 0, and any other value is truncated, so 3.0 gives index 3.
        float value = User.getInstance().getAttacksPerMonth();

        if (0 == value) {
            picker.setValue(1);
        }
        else if (0.5f == value) {
            picker.setValue(0);
        }
        else {
            int valInt = (int) value;
            picker.setValue(valInt);
        }

        result.findViewById(R.id.bottomnavigation_next_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the rate for the chosen index, for example index 0 stores 0.5 and index 4
                // stores 4.
                float frequency = frequencies[picker.getValue()];

                User.getInstance().setAttacksPerMonth(frequency);
                ((IntroActivity) getActivity()).handleStep(getTag());
            }
        });
        result.setClickable(true); // disable Berührung weiter durchleiten

        return result;
    }
}
