/*
 * Lets the user pick one of three gender options and saves the choice to the shared User when next
 * is pressed. On view creation the stored gender name preselects a row. Each row's click handler
 * then marks itself and clears the other two icons. The replacement next-button listener maps the
 * selected row back to a gender name before advancing the intro. selectedView is the state these
 * listeners share, and it is reset each time the view is built.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.msense.R;

public class GenderFragment extends IntroBaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG3 = GenderFragment.class.getSimpleName();

    /**
     * Stored values are the enum constant names, such as "FEMALE", and they are compared with
     * equals against what getGenderName returns.
     */
    private static final String FEMALE_VALUE = User.Gender.FEMALE.name();

    private static final String MALE_VALUE = User.Gender.MALE.name();

    private static final String INTERSEX_VALUE = User.Gender.INTERSEX.name();

    /**
     * Row view currently chosen, or null. The next listener compares it with equals against the
     * three row views captured in onCreateView.
     */
    private View selectedView;

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_gender;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        final View female = result.findViewById(R.id.intro_selector_female);
        final View male = result.findViewById(R.id.intro_selector_male);
        final View intersex = result.findViewById(R.id.intro_selector_intersex);

        TextView femaleText = (TextView) female.findViewById(R.id.selectorText);
        femaleText.setText(R.string.intro_user_gender_option_female);

        TextView maleText = (TextView) male.findViewById(R.id.selectorText);
        maleText.setText(R.string.intro_user_gender_option_male);

        TextView intersexText = (TextView) intersex.findViewById(R.id.selectorText);
        intersexText.setText(R.string.intro_user_gender_option_intersex);

        final ImageView femaleIcon = (ImageView) female.findViewById(R.id.selectableIcon);

        final ImageView maleIcon = (ImageView) male.findViewById(R.id.selectableIcon);

        final ImageView intersexIcon = (ImageView) intersex.findViewById(R.id.selectableIcon);

        final Drawable unsetBackground = ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_unset);

        final Drawable setBackground = ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set);

        // Clearing first means a rebuilt view starts unselected unless a stored gender says
        // otherwise.
        selectedView = null;
        String gender = User.getInstance().getGenderName();
        if (gender != null) {
            if (gender.equals(FEMALE_VALUE)) {
                selectedView = female;
                femaleIcon.setBackground(setBackground);
            } else if (gender.equals(MALE_VALUE)) {
                selectedView = male;
                maleIcon.setBackground(setBackground);
            } else if (gender.equals(INTERSEX_VALUE)) {
                selectedView = intersex;
                intersexIcon.setBackground(setBackground);
            } else {
                // Any stored name outside the three known values aborts view creation with an
                // IllegalStateException instead of showing no selection.
                throw new IllegalStateException("Gender '" + gender + "' unknown.");
            }
        }

        // Each row listener enables next and paints only its own icon as set, so only one row is
        // ever marked after a tap.
        female.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getNextButton().setEnabled(true);
                selectedView = female;
                femaleIcon.setBackground(setBackground);
                maleIcon.setBackground(unsetBackground);
                intersexIcon.setBackground(unsetBackground);
            }
        });

        male.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getNextButton().setEnabled(true);
                selectedView = male;
                femaleIcon.setBackground(unsetBackground);
                maleIcon.setBackground(setBackground);
                intersexIcon.setBackground(unsetBackground);
            }
        });

        intersex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getNextButton().setEnabled(true);
                selectedView = intersex;
                femaleIcon.setBackground(unsetBackground);
                maleIcon.setBackground(unsetBackground);
                intersexIcon.setBackground(setBackground);
            }
        });
        // This listener replaces the one installed by IntroBaseFragment, since a view keeps a
        // single click listener. It saves the gender and advances only when a row is selected.
        getNextButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    if (selectedView.equals(female)) {
                        User.getInstance().setGenderName(FEMALE_VALUE);
                    } else if (selectedView.equals(male)) {
                        User.getInstance().setGenderName(MALE_VALUE);

                    } else if (selectedView.equals(intersex)) {
                        User.getInstance().setGenderName(INTERSEX_VALUE);

                    }
                    ((IntroActivity) getActivity()).handleStep(getTag());
                }

            }
        });

        // With no stored gender the button stays disabled until a row is tapped, so this step
        // cannot be passed without a choice.
        if (selectedView == null) {
            getNextButton().setEnabled(false);
        }

        return result;
    }
}
