/*
 * Final intro page whose text depends on User.isAboveThreshold. Users above the threshold get a
 * fixed message, and all others get a message formatted with the day count that
 * UnlockProgress.unlockDaysNeeded reports. The next button keeps the base behavior of advancing
 * the intro.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.stat.UnlockProgress;
import com.vallalix.android.msense.R;

public class IntroLastFragment extends IntroBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        TextView textView = (TextView) result.findViewById(R.id.intro_text);

        if (User.getInstance().isAboveThreshold()) { // above threshold
            textView.setText(R.string.intro_last_text_chronic_users);
        }
        else { // below Threshold
            int days = UnlockProgress.unlockDaysNeeded();
            // The string resource needs one placeholder, which receives the day count.
            textView.setText(String.format(getString(R.string.intro_last_text_non_chronic_users), days));
        }

        result.setClickable(true); // disable Berührung weiter durchleiten
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.intro_last;
    }
}
