/*
 * Collects agreement to three legal documents before the intro can continue. Each of the three
 * selector rows toggles its own accepted flag and icon. Every toggle calls updateNextButtonState,
 * which enables next only when all three flags are true. The link inside each row opens the
 * matching markdown document through IntroActivity.showFragment instead of toggling the row.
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

import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.ui.fragments.MarkdownFragment;
import com.vallalix.android.msense.R;

public class LegalFragment extends IntroBaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG5 = LegalFragment.class.getSimpleName();
    private static String CSS_PATH = "file:///android_asset/markdown/style/classic_msensed.css";

    /**
     * These flags are reset to false in onCreateView, so each rebuilt view requires all three
     * agreements again.
     */
    private boolean usageTermsAccepted;
    private boolean privacyTermsAccepted;
    private boolean agbAccepted;

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_legal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        final View usageTerms = result.findViewById(R.id.intro_selector_legal_usage_terms);
        final View agb = result.findViewById(R.id.intro_selector_legal_agb);
        final View dataPrivacyTerms = result.findViewById(R.id.intro_selector_legal_data_privacy_terms);

        TextView usageTermsText1 = (TextView) usageTerms.findViewById(R.id.selectorText1);
        usageTermsText1.setText(R.string.intro_user_legal_selection_usage_terms_part1);

        TextView usageTermsText2 = (TextView) usageTerms.findViewById(R.id.selectorText2);
        usageTermsText2.setText(R.string.intro_user_legal_selection_usage_terms_part2);

        final TextView usageTermsLink = (TextView) usageTerms.findViewById(R.id.selectorLink);
        usageTermsLink.setText(R.string.intro_user_legal_selection_usage_terms_link);

        TextView agbText1 = (TextView) agb.findViewById(R.id.selectorText1);
        agbText1.setText(R.string.intro_user_legal_selection_agb_terms_part1);

        // Only the usage terms row uses a second text line, and the other two rows hide theirs.
        View agbText2 = agb.findViewById(R.id.selectorText2);
        agbText2.setVisibility(View.GONE);

        final TextView agbLink = (TextView) agb.findViewById(R.id.selectorLink);
        agbLink.setText(R.string.intro_user_legal_selection_agb_link);

        TextView dataPrivacyTermsText1 = (TextView) dataPrivacyTerms.findViewById(R.id.selectorText1);
        dataPrivacyTermsText1.setText(R.string.intro_user_legal_selection_data_privacy_terms_part1);

        View dataPrivacyTermsText2 = dataPrivacyTerms.findViewById(R.id.selectorText2);
        dataPrivacyTermsText2.setVisibility(View.GONE);

        final TextView dataPrivacyTermsLink = (TextView) dataPrivacyTerms.findViewById(R.id.selectorLink);
        dataPrivacyTermsLink.setText(R.string.intro_user_legal_selection_data_privacy_terms_link);

        // A tap on a link goes to that link's own listener, which opens the document in a
        // MarkdownFragment with the given title and asset path.
        usageTermsLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroActivity) getActivity()).showFragment(MarkdownFragment.newInstance("TermsOfUse Info",
                        "markdown/de_TermsOfUse.md"), false);
            }
        });

        agbLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((IntroActivity) getActivity()).showFragment(MarkdownFragment.newInstance("AGB Info",
                        "markdown/de_TermsAndConditions.md"), false);
            }
        });
        dataPrivacyTermsLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((IntroActivity) getActivity()).showFragment(MarkdownFragment.newInstance("DataPrivacy Info",
                        "markdown/de_PrivacyStatement.md"), false);
            }
        });

        final ImageView usageTermsIcon = (ImageView) usageTerms.findViewById(R.id.selectableIcon);

        final ImageView agbIcon = (ImageView) agb.findViewById(R.id.selectableIcon);

        final ImageView privacyIcon = (ImageView) dataPrivacyTerms.findViewById(R.id.selectableIcon);

        final Drawable unsetBackground = ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_unset);

        final Drawable setBackground = ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set);

        // Starting unaccepted matches the disabled next button set at the end of this method.
        usageTermsAccepted = false;
        agbAccepted = false;
        privacyTermsAccepted = false;

        usageTerms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling lets a second tap withdraw agreement, and the icon is repainted to
                // match the new flag.
                usageTermsAccepted = !usageTermsAccepted;
                if (usageTermsAccepted) {
                    usageTermsIcon.setBackground(setBackground);
                }
                else {
                    usageTermsIcon.setBackground(unsetBackground);
                }

                updateNextButtonState();
            }
        });

        agb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                agbAccepted = !agbAccepted;
                if (agbAccepted) {
                    agbIcon.setBackground(setBackground);
                }
                else {
                    agbIcon.setBackground(unsetBackground);
                }

                updateNextButtonState();
            }
        });

        dataPrivacyTerms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                privacyTermsAccepted = !privacyTermsAccepted;
                if (privacyTermsAccepted) {
                    privacyIcon.setBackground(setBackground);
                }
                else {
                    privacyIcon.setBackground(unsetBackground);
                }

                updateNextButtonState();
            }
        });

        // The button stays disabled until all three rows are accepted, and the base next listener
        // then advances on tap.
        getNextButton().setEnabled(false);

        return result;
    }

    /**
     * For example, with usage terms and privacy accepted but agb not, the button stays disabled.
     * Tapping agb enables it, and untapping any row disables it again.
     */
    private void updateNextButtonState() {
        if (usageTermsAccepted && agbAccepted && privacyTermsAccepted) {
            getNextButton().setEnabled(true);
        }
        else {
            getNextButton().setEnabled(false);
        }
    }

}
