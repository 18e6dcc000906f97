/*
 * Shows a markdown file bundled in the app's assets, styled with a fixed stylesheet, below a
 * toolbar with a back button. newInstance stores the title and file name as arguments that
 * onCreate reads back, so they survive recreation; the title "Analysis" selects the
 * MarkdownAnalysisFragment subclass. The toolbar color can be set before or after the view exists.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.libs.mdv.MarkdownView;
import com.vallalix.android.msense.R;

/**
 * Fragment to display local md files.
 */
public class MarkdownFragment extends Fragment {

    private String title;
    private String markdownFileName;
    /**
     * Null keeps the toolbar color from the layout.
     */
    private Integer toolbarColor;

    public static MarkdownFragment newInstance(String title, String markdownFileName) {
        MarkdownFragment fragment;
        if(title.equals("Analysis")) {
            fragment = new MarkdownAnalysisFragment();
        }else {
            fragment = new MarkdownFragment();
        }
        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        args.putString("ARG_MD_FILENAME", markdownFileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        title = arguments.getString("ARG_TITLE");
        markdownFileName = arguments.getString("ARG_MD_FILENAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        MarkdownView markdownView = (MarkdownView) view.findViewById(R.id.markdownView);
        // Both paths resolve under the asset folder, so markdownFileName is relative to it.
        markdownView.loadMarkdownFile("file:///android_asset/" + markdownFileName, "file:///android_asset/markdown/style/classic_msensed.css");
        // Color 0 is fully transparent, so the container background shows through.
        markdownView.setBackgroundColor(0);
        markdownView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ImageView backButton = (ImageView) view.findViewById(R.id.msensebackbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if(toolbarColor != null)
            view.findViewById(R.id.simpletoolbar).setBackgroundColor(toolbarColor);

        //to have the click inactive in the container
        view.setClickable(true);

        // Screen tracking includes the title, so each document is reported separately.
        MsenseApplication.getInstance().trackScreenWithEvent("Info", "SC " + title);

        return view;
    }

    /**
     * Applies the color at once when the view exists; otherwise onCreateView applies the stored
     * value.
     */
    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        if(getView()!= null)
            getView().findViewById(R.id.simpletoolbar).setBackgroundColor(toolbarColor);
    }

    /**
     * Subclasses can override this to inflate another layout, which must still contain the ids
     * looked up in onCreateView.
     */
    public int getLayoutId()
    {
        return R.layout.fragment_markdown_content;
    }
}
