/*
 * Shows a Markdown analysis page from MarkdownFragment using its own layout, which adds a feedback
 * button that opens the support chat in MainActivity.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.msense.R;

public class MarkdownAnalysisFragment extends MarkdownFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout returned by getLayoutId, so the feedback button can be
        // found only after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        MsenseButtonGrass fbButton = (MsenseButtonGrass) view.findViewById(R.id.feedbackButton);
        fbButton.setIcon(R.drawable.pencil);
        fbButton.setText(R.string.button_give_feedback);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openSupportChat();
            }
        });
        return view;
    }

    @Override
    public int getLayoutId() {

        // The layout must contain a MsenseButtonGrass with the feedbackButton id, or onCreateView
        // fails when it casts or calls the button.
        return R.layout.fragment_markdown_analysis;
    }
}
