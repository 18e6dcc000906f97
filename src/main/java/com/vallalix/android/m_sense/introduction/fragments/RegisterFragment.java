/*
 * Intro step that reuses AccountRegisterFragment's registration screen with an intro layout. It
 * advances the intro either when the user skips registration or when registration ends in
 * showPendingAccount. Because it does not extend IntroBaseFragment, it reads and exposes the
 * analytics screen name itself.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.ui.fragments.AccountRegisterFragment;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonBase;
import com.vallalix.android.m_sense.util.validation.ValidationListener;
import com.vallalix.android.msense.R;

public class RegisterFragment extends AccountRegisterFragment implements AnalyticsScreen, ValidationListener {
    @SuppressWarnings("unused")
    private static final String TAG7 = RegisterFragment.class.getSimpleName();

    protected String screenName;

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_register;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same argument key as IntroBaseFragment, which IntroPagerAdapter sets.
        screenName = getArguments().getString("ANALYTICS_SCREEN_NAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Skipping records an interaction event and then moves to the next intro step.
        result.findViewById(R.id.intro_register_skip_registration).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // track event
                MsenseApplication.getInstance().trackEvent("Interaction", "SkipRegistration", "SkipRegistration");
                ((IntroActivity) getActivity()).handleStep(getTag());
            }
        });

        final MsenseButtonBase buttonNext = (MsenseButtonBase) result.findViewById(R.id.bottomnavigation_next_button);
        // Relabels the shared next button with the register text.
        buttonNext.setText(R.string.intro_user_register_buttontext);

        return result;
    }

    /**
     * The empty body means no screen tracking runs through this method on this page.
     */
    @Override
    protected void trackScreen() {

    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * Moves the intro on instead of showing the pending account.
     */
    @Override
    public void showPendingAccount() {
        ((IntroActivity) getActivity()).handleStep(getTag());
    }
}
