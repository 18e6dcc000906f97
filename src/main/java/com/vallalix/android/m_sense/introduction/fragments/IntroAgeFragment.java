/*
 * Collects the user's age from a picker of 12 to 99 years and stores both the age and a derived
 * birth year on the shared User before advancing. Two parallel lists hold the display labels and
 * the integer ages. A picker index converts to an age through realValues, and an age converts back
 * through indexOf.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class IntroAgeFragment extends IntroBaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG2 = IntroAgeFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_age;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        final String yearPlural = getContext().getString(R.string.year_plural);

        final List<String> values = new ArrayList<>();
        final List<Integer> realValues = new ArrayList<>();
        // Builds 88 entries in which index i stands for age i + 12, so age 30 is index 18.
        for (int i = 12; i <= 99; i++) {
            values.add(String.valueOf(i) + " " + yearPlural);
            realValues.add(i);
        }

        final MsenseNumberPicker picker = (MsenseNumberPicker) result.findViewById(R.id.intro_numberpicker_age);
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(true);
        picker.setMinValue(0);
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[values.size()]));
        picker.setOnLongPressUpdateInterval(Long.MAX_VALUE);
        picker.setWrapSelectorWheel(false);

        int age;
        // An age of 0 is treated as not yet entered and preselects 30 years.
        if (User.getInstance().getAgeAtSignup() != 0) {
            age = realValues.indexOf(User.getInstance().getAgeAtSignup());
            picker.setValue(age);
        } else {
            picker.setValue(realValues.indexOf(30));
        }

        // Replaces the base next listener so the age is saved before handleStep moves on.
        result.findViewById(R.id.bottomnavigation_next_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int age = realValues.get(picker.getValue());

                User.getInstance().setAgeAtSignup(age);
                // Birth year is the current year in the app time zone minus the chosen age, so age
                // 30 gives the year thirty before the current one.
                int birthYear = DateTime.now(MsenseApplication.getAppTimeZone()).getYear() - age;
                User.getInstance().setYearOfBirth(birthYear);
                ((IntroActivity) getActivity()).handleStep(getTag());
            }
        });
        result.setClickable(true); // disable Berührung weiter durchleiten

        return result;
    }
}
