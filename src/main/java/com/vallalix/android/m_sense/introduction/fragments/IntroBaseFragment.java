/*
 * Common base for intro pages. It inflates the layout named by getLayoutId, wires the shared next
 * button to advance the IntroActivity, and exposes the screen name read from the fragment
 * arguments. Subclasses call super.onCreateView first and may then disable the button or replace
 * its listener.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonBase;
import com.vallalix.android.msense.R;

public abstract class IntroBaseFragment extends Fragment implements AnalyticsScreen {

    @SuppressWarnings("unused")
    private static final String TAG = IntroBaseFragment.class.getSimpleName();

    protected MsenseButtonBase nextButton;

    protected String screenName;

    /**
     * The layout must contain a view with id bottomnavigation_next_button of type
     * MsenseButtonBase, because onCreateView casts it without checking.
     */
    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding ANALYTICS_SCREEN_NAME, which IntroPagerAdapter.getItem
        // supplies. Without arguments, getArguments returns null and this throws.
        screenName = getArguments().getString("ANALYTICS_SCREEN_NAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(getLayoutId(), container, false);

        nextButton = (MsenseButtonBase) result.findViewById(R.id.bottomnavigation_next_button);
        nextButton.setText(R.string.button_next);
        nextButton.setIcon(R.drawable.arrow_right);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Subclasses disable the button to block progress; a disabled button takes no
                // tap, and this check enforces it for any other click as well.
                if (getNextButton().isEnabled()) {
                    // Skips advancing once the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        ((IntroActivity) getActivity()).handleStep(getTag());
                    }
                }
            }
        });

        return result;
    }

    public MsenseButtonBase getNextButton() {
        return nextButton;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }
}
