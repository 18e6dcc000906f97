/*
 * Base layout for entering a single factor for one day. onCreateView resolves the factor from
 * factorId and inflates the base layout, then fills its control and banner stubs from the
 * subclass's layout IDs before looking up the shared views. It wires an info Markdown link when a
 * matching asset exists and sets up paging. reloadData colours the views from the factor, and
 * refreshView updates the date label and calls onAttackChanged for the current day.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.util.AssetListCache;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.DateLabels;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

/**
 * Basic layout for inputting a single factors. Loads control & banner area layouts and populates basic views
 */
public abstract class FactorInputBaseFragment extends DailyFactorFragment {

    private final static String TAG = FactorInputBaseFragment.class.getSimpleName();

    // view components
    protected View rootView;
    protected TextView factorNameView;
    protected ImageView factorIconView;
    protected ImageView infoIconView;
    protected View bannerView;
    protected TextView instructionView;
    protected View toolbarSpacer;
    protected View factorBar;
    private TextView dateView;

    private LocalDate day = null;

    /**
     * Supplies the layout for the control area. It is read during onCreateView, before any view
     * lookup, so IDs in that layout are available to subclasses once super.onCreateView returns.
     */
    protected abstract int getControlLayoutId();

    protected abstract int getBannerLayoutId();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The factor must be set first, because the info asset lookup below calls
        // getFactor().getGlobalId().
        setFactor(FactorManager.getInstance().getFactor(factorId));

        rootView = inflater.inflate(R.layout.factorinput_base_graph, container, false);


        // populate stubs for control & banner
        ViewStub controlStub = (ViewStub) rootView.findViewById(R.id.factorinput_control);
        // The stubs are inflated before the findViewById calls below, which can find views that
        // come from the control and banner layouts.
        controlStub.setLayoutResource(getControlLayoutId());
        controlStub.inflate();

        ViewStub bannerStub = (ViewStub) rootView.findViewById(R.id.factorinput_banner);
        bannerStub.setLayoutResource(getBannerLayoutId());
        bannerStub.inflate();

        // wire up basic views
        factorNameView = (TextView) rootView.findViewById(R.id.factorName);
        factorIconView = (ImageView) rootView.findViewById(R.id.factorIcon);
        infoIconView = (ImageView) rootView.findViewById(R.id.infoIcon);
        bannerView = rootView.findViewById(R.id.factorinput_banner);
        instructionView = (TextView) rootView.findViewById(R.id.factorinput_instruction);
        toolbarSpacer = rootView.findViewById(R.id.factorinput_toolbarspacer);
        dateView = (TextView) rootView.findViewById(R.id.date);
        factorBar = rootView.findViewById(R.id.factorinput_factorbar);
        previousButton = (ImageView) rootView.findViewById(R.id.factorinput_previous_button);
        nextButton = (ImageView) rootView.findViewById(R.id.factorinput_next_button);

        // load info markdown, if it exists
        final String globalId = getFactor().getGlobalId();
        final String infoResourceBase = "markdown/factor_info";
        // The asset name is built as "de_info_" + globalId + ".md"; a globalId of "x" looks for
        // markdown/factor_info/de_info_x.md. With a null globalId, Java string concatenation
        // inserts "null".
        final String infoResourceName = "de_info_"+globalId+".md";
        if (AssetListCache.containsAsset(getContext(), infoResourceBase, infoResourceName)) {
            // click on icon
            if (factorNameView != null)
                factorNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFactorInfo(globalId, infoResourceBase, infoResourceName);
                    }
                });
            infoIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFactorInfo(globalId, infoResourceBase, infoResourceName);
                }
            });
        } else {
            // The warning is only raised for factors that have a globalId. In both cases the info
            // icon is hidden, but it keeps its space in the layout.
            if (getFactor().getGlobalId() != null) {
                new NonFatalWarning(TAG, "No info markdown found for factor " + getFactor().getGlobalId());
            }
            infoIconView.setVisibility(View.INVISIBLE);
        }

        setupPager(container);

        // prevent users touch from touching drawer behind
        rootView.setClickable(true);

        return rootView;
    }

    @Override
    protected View getFragmentView() {
        return rootView;
    }

    /**
     * The date label is only set while a context is attached. onAttackChanged still runs whenever
     * a day is set.
     */
    @Override
    public void refreshView() {
        super.refreshView();

        // update date label and highlights when page becomes active
        if (getDay() != null) {
            if (dateView != null) {
                if (getContext() != null) {
                    dateView.setText(DateLabels.describeDate(getContext(), getDay()));
                }
            }
            onAttackChanged();
        }
    }

    @Override
    public void reloadData() {
        // load all local views with ids, titles, colors and drawables from the factor
        if (getFactor() != null && rootView != null) {
            // Nothing happens until both a factor and the root view exist, so calling this before
            // onCreateView has no effect.
            int defaultColor = getFactor().getColor2();

            // Set title
            factorNameView.setText(getFactor().getName().replace(" ", "\n") );
            // Spaces in the name become line breaks, so "Red wine" is shown on two lines.
            factorNameView.setTextColor(getFactor().getColor2());
            // Both areas take the factor's second colour, passed to ColorUtils.lighten with 0.0
            // for the spacer and 0.5 for the banner.
            toolbarSpacer.setBackgroundColor(ColorUtils.lighten(defaultColor, 0.0));
            bannerView.setBackgroundColor(ColorUtils.lighten(defaultColor, 0.5));
            factorIconView.setImageDrawable(getFactor().getIcon(getContext()));
            factorIconView.setColorFilter(defaultColor);
            infoIconView.setColorFilter(defaultColor);

            // Set instruction text
            instructionView.setText(getFactor().getInstruction());
        }
    }

    @Override
    public void onDataReset() {
        // nothing to do
    }
}
