/*
 * Shows statistics for one factor as a page of a ViewPager: a plot of values around headache
 * onsets and a bar comparison of normal days with days before attacks, filtered by a headache
 * group. The factor id and group travel through the argument Bundle built by createArguments and
 * are read back in onCreate. onCreateView resolves the factor through FactorManager and binds
 * every widget, and onViewCreated then calls updateViews, which refreshes the labels and calls
 * updateEstimate and updatePlot. Subclasses override these hooks and createView to change layout
 * and content. Picking a new group from the popup menu updates this page and then, through the
 * pager adapter, every other instantiated page.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.matrix.FactorMatrix;
import com.vallalix.android.m_sense.data.model.factor.WeatherVariant;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.data.model.factors.complex.TemperatureFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.MoodFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.ToggleFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.TotalDurationFactor;
import com.vallalix.android.m_sense.stat.StatisticsDataProvider;
import com.vallalix.android.m_sense.stat.UnlockProgress;
import com.vallalix.android.m_sense.stat.aggregate.AverageAggregator;
import com.vallalix.android.m_sense.ui.views.imageview.AnalysisPlot;
import com.vallalix.android.m_sense.ui.views.imageview.ComparisonBarPlot;
import com.vallalix.android.m_sense.ui.views.imageview.PieChartEntry;
import com.vallalix.android.m_sense.util.AxisScale;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.vallalix.android.m_sense.util.NormalDistribution;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the base view of the factor pages in the
 * ViewPager.
 */
public class FactorStatisticsFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = FactorStatisticsFragment.class.getSimpleName();
    private static final String ARG_FACTOR_ID = "ARG_FACTOR_ID";
    private static final String ARG_HEADACHE_GROUP = "ARG_HEADACHE_GROUP";
    private static String formatv = "%+.1f";
    private static String formatd = "%.1f";
    /**
     * Read from the arguments in onCreate and resolved to the factor object in onCreateView.
     */
    protected int factorId;
    protected View rootView;
    protected ViewPager viewPager;
    protected View overlayView;
    protected TextView filterLine1;
    /**
     * Holds the ALL group until onCreate reads the group from the arguments.
     */
    protected Headache.Group group = Headache.Group.ALL;
    private FactorBase factor;
    private View xLabelBar;
    private TextView legendText;
    private TextView filterLine2;
    private TextView stickyLeftText;
    private TextView stickyRightText;
    private TextView unlockEstimate;
    private ImageView comparisonIcon;
    private TextView barPlotTitle;
    private ComparisonBarPlot barPlot;
    private int grassColor;
    private int mossColor;
    private int sunsetColor;
    private int orangeColor;

    /**
     * The bar entries are cleared and refilled on each bar plot update, so the list only ever
     * holds the current entries.
     */
    ArrayList<PieChartEntry> entries = new ArrayList<>();

    public FactorStatisticsFragment() {

    }


    public static FactorStatisticsFragment newInstance(FactorBase factor, Headache.Group group) {
        FactorStatisticsFragment fragment = new FactorStatisticsFragment();
        Bundle args = FactorStatisticsFragment.createArguments(factor, group);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the factor's local id and the group ordinal. YesNoFactorStatisticsFragment
     * writes the same keys as literal strings, so these key values must stay in sync. The ordinal
     * stays meaningful only while Headache.Group keeps its constant order.
     */
    public static Bundle createArguments(FactorBase factor, Headache.Group group) {
        Bundle args = new Bundle();
        args.putInt(ARG_FACTOR_ID, factor.getLocalId());
        args.putInt(ARG_HEADACHE_GROUP, group.ordinal());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        factorId = getArguments().getInt(ARG_FACTOR_ID);
        group = Headache.Group.values()[getArguments().getInt(ARG_HEADACHE_GROUP)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FactorManager manager = FactorManager.getInstance();
        // setFactor calls updateViews here, but that returns early because getView() is still null
        // until onCreateView returns; the first real refresh happens in onViewCreated.
        setFactor((FactorBase) manager.getFactor(factorId));

        rootView = createView(inflater, container);

        rootView.setClickable(true);
        overlayView = rootView.findViewById(R.id.analysis_fstats_overlay);
        unlockEstimate = (TextView) overlayView.findViewById(R.id.analysis_fstats_overlay_unlock_estimate);

        View filterBlock = rootView.findViewById(R.id.analysis_fstats_filter_block);
        filterBlock.setBackgroundColor(factor.getColor2());
        filterLine1 = (TextView) filterBlock.findViewById(R.id.analysis_fstats_header_filter_line1);
        filterLine2 = (TextView) filterBlock.findViewById(R.id.analysis_fstats_header_filter_line2);
        filterLine2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterMenu(v);
            }
        });
        xLabelBar = filterBlock.findViewById(R.id.analysis_fstats_xlabelbar);

        legendText = (TextView) rootView.findViewById(R.id.onset_legend_text);

        final View stickyFilterBlock = rootView.findViewById(R.id.analysis_fstats_stickyfilter_block);
        final View stickyFilterMainBlock = rootView.findViewById(R.id.analysis_fstats_stickyfilter_main_block);
        stickyFilterMainBlock.setBackgroundColor(factor.getColor2());
        stickyLeftText = (TextView) stickyFilterBlock.findViewById(R.id.analysis_fstats_header_stickyfilter_left);
        stickyRightText = (TextView) stickyFilterBlock.findViewById(R.id.analysis_fstats_header_stickyfilter_right);
        stickyRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterMenu(v);
            }
        });

        comparisonIcon = (ImageView) rootView.findViewById(R.id.analysis_fstats_comparison_title_icon);
        barPlotTitle = (TextView) rootView.findViewById(R.id.analysis_fstats_barplot_title_line2);
        barPlot = (ComparisonBarPlot) rootView.findViewById(R.id.analysis_fstats_barplot);


        // viewPager stays null when the page is hosted by any other container, yet setGroup later
        // reads its adapter.
        if (container instanceof ViewPager) {
            this.viewPager = (ViewPager) container;
        }

        grassColor = ContextCompat.getColor(getContext(), R.color.analysis_background_grass);
        mossColor = ContextCompat.getColor(getContext(), R.color.moss);
        sunsetColor = ContextCompat.getColor(getContext(), R.color.analysis_background_sunset);
        orangeColor = ContextCompat.getColor(getContext(), R.color.G_brightorange);

        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.analysis_fstats_scrollview);
        // Toggles the sticky header once the scroll offset passes the filter block height minus
        // the sticky bar's own height. With a 300 px filter block and a 100 px sticky bar the
        // threshold is 200: scrolling to 201 shows the sticky bar, scrolling back to 199 hides it,
        // and at exactly 200 neither branch changes the state.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrolly, int oldScrollX, int oldScrollY) {
                // Only INVISIBLE and VISIBLE are handled, so if the sticky block were GONE neither
                // branch would ever act.
                if (stickyFilterBlock.getVisibility() == View.INVISIBLE) {
                    if (filterBlock.getMeasuredHeight() - stickyFilterMainBlock.getMeasuredHeight() < scrolly) {
                        stickyFilterBlock.setVisibility(View.VISIBLE);
                    }
                } else if (stickyFilterBlock.getVisibility() == View.VISIBLE) {
                    if (filterBlock.getMeasuredHeight() - stickyFilterMainBlock.getMeasuredHeight() > scrolly) {
                        stickyFilterBlock.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        View infoText = rootView.findViewById(R.id.analysis_fstats_info_text);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(FactorInfoFragment.newInstance(factor, group));
            }
        });

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the first point where getView() is non-null, so labels and plots are first
        // filled here.
        updateViews();
    }

    public void setFactor(FactorBase factor) {
        this.factor = factor;
        updateViews();
    }

    /**
     * Returns without action when the group is unchanged. Because the adapter calls back into each
     * page, and each page calls refreshGroup again, this check is what ends that nested chain.
     */
    public void setGroup(Headache.Group group) {
        if (group != this.group) {
            this.group = group;
            updateViews();
            // The cast requires the page to sit in a ViewPager whose adapter is a
            // FactorStatisticsPagerAdapter. The adapter stores the group for pages created later
            // and pushes it to the pages already instantiated.
            FactorStatisticsPagerAdapter adapter = (FactorStatisticsPagerAdapter) viewPager.getAdapter();
            adapter.setGroup(group);
            adapter.refreshGroup(viewPager);
        }
    }

    protected void updateViews() {

        // Calls from setFactor before inflation, or before a factor is set, are no-ops.
        if (factor == null || getView() == null) {
            return;
        }

        // The suffix is appended to the factor name in the first header line, and
        // PeriodStatisticsFragment overwrites that line with its own suffix.
        String filterDependentSuffix = " vor";

        filterLine1.setText(factor.getName() + filterDependentSuffix);
        filterLine2.setText(group.getLabel(getContext()));

        stickyLeftText.setText(factor.getName());
        stickyRightText.setText(group.getLabel(getContext()));

        updateEstimate();
        updatePlot();
    }


    protected void updateEstimate() {
        // With too few records for this factor and group, the overlay covers the page and shows an
        // estimate of how long until the statistics unlock; otherwise the overlay is hidden and
        // the x-axis label bar is shown. findViewById returns null when a layout lacks an id,
        // hence the null checks on xLabelBar.
        if (UnlockProgress.hasEnoughRecords(factor, group)) {
            if (xLabelBar != null) {
                xLabelBar.setVisibility(View.VISIBLE);
            }
            overlayView.setVisibility(View.INVISIBLE);
        } else {
            if (xLabelBar != null) {
                xLabelBar.setVisibility(View.GONE);
            }
            overlayView.setVisibility(View.VISIBLE);
            int estimatedUnlockDays = UnlockProgress.unlockDaysForEntry(factor);
            unlockEstimate.setText(UnlockProgress.getUnlockDurationCategory(getContext(), estimatedUnlockDays));
        }
    }


    /**
     * Builds the onset matrix for the current factor and group, draws it, then refreshes the bar
     * comparison. PeriodStatisticsFragment replaces this step with its cycle circle.
     */
    protected void updatePlot() {
        FactorMatrix matrix = new FactorMatrix(factor, group);
        drawPlot(matrix);
        updateBarPlot();
    }


    /**
     * Shows a comparison between normal time and pre attack time.
     */
    protected void updateBarPlot() {

        String groupLabel = group.getLabel(getContext());
        Drawable comparisonIconDrawable = getFactor().getIcon(getContext()).mutate();
        comparisonIconDrawable.setColorFilter(factor.getColor2(), PorterDuff.Mode.SRC_IN);
        comparisonIcon.setImageDrawable(comparisonIconDrawable);

        barPlotTitle.setText("vor " + groupLabel);

        // Both the NORMAL_TIME and PRE_ATTACK_TIME lists are read from the result. Their union,
        // copied into a new list, sets the plot's value range. The copy matters because percentile
        // sorts its input in place.
        Map<StatisticsDataProvider.StatGroup, List<Double>> stats = HealthDataStore.getInstance().getStatisticsProvider().computeStatistics(factor, group, new AverageAggregator());
        ArrayList<Double> dataForRange = new ArrayList<>(stats.get(StatisticsDataProvider.StatGroup.NORMAL_TIME));
        dataForRange.addAll(stats.get(StatisticsDataProvider.StatGroup.PRE_ATTACK_TIME));

        entries.clear();
        // With no data in either group, both bars get NaN values and no colors. setValues is used
        // instead of updateValues because there is no range to pass.
        if (dataForRange.isEmpty()) {
            entries.add(new PieChartEntry(Float.NaN, "Normale Tage", null));
            entries.add(new PieChartEntry(Float.NaN, "vor " + groupLabel, null));
            barPlot.setValues(entries);
        } else {

            double normalTimeMean = NormalDistribution.mean(stats.get(StatisticsDataProvider.StatGroup.NORMAL_TIME));
            double preAttackTimeMean = NormalDistribution.mean(stats.get(StatisticsDataProvider.StatGroup.PRE_ATTACK_TIME));

            // The axis range starts from the 10th and 90th percentiles of all daily averages, so
            // single extreme days do not stretch the bars.
            double minValue = percentile(dataForRange, 0.1);
            double maxValue = percentile(dataForRange, 0.9);

            // Widen the percentile range so that both means fit with a margin
            double suggestedMin = Math.min(normalTimeMean, preAttackTimeMean);
            double suggestedMax = Math.max(normalTimeMean, preAttackTimeMean);
            // The margin is 5 % of the gap between the two means: means 4.0 and 6.0 give a margin
            // of 0.1, so the range widens to cover at least 3.9 to 6.1. Equal means give a margin
            // of zero.
            double safetyMargin = 0.05 * (suggestedMax - suggestedMin);

            minValue = Math.min(minValue, suggestedMin - safetyMargin);
            maxValue = Math.max(maxValue, suggestedMax + safetyMargin);

            // Map to plot value domain
            double mappedNormalTime = factor.adjustValue(normalTimeMean);
            double mappedPreAttackTime = factor.adjustValue(preAttackTimeMean);

            PieChartEntry normalEntry = new PieChartEntry((float) mappedNormalTime, "Normale Tage", null, grassColor, mossColor);
            PieChartEntry headacheEntry = new PieChartEntry((float) mappedPreAttackTime, "vor " + groupLabel, null, sunsetColor, orangeColor);

            if (factor instanceof ToggleFactor) {
                // For yes/no factors the mean is multiplied by 7 and shown per week, so a mean of
                // 0.5 becomes "3.5 pro Woche".
                String rawValueNormal = String.format("%.1f pro Woche", normalTimeMean * 7);
                String rawValueHeadache = String.format("%.1f pro Woche", preAttackTimeMean * 7);
                normalEntry.setTag(rawValueNormal);
                headacheEntry.setTag(rawValueHeadache);
            } else {
                String rawValueNormal = factor.formatDoubleValue(normalTimeMean, getContext());
                String rawValueHeadache = factor.formatDoubleValue(preAttackTimeMean, getContext());
                normalEntry.setTag(rawValueNormal);
                headacheEntry.setTag(rawValueHeadache);
            }

            entries.add(normalEntry);
            entries.add(headacheEntry);

            // The adjusted, widened percentile bounds are passed along with the entries, so both
            // bars are scaled within them.
            barPlot.updateValues(entries, (float) factor.adjustValue(minValue), (float) factor.adjustValue(maxValue));
        }
    }

    /**
     * Sorts data in place and picks the element at the truncated index (size - 1) * percentage,
     * without interpolation. For 11 values, 0.1 gives index 1 and 0.9 gives index 9; for a single
     * value both give index 0. An empty list would throw, which is why the caller checks isEmpty
     * first.
     */
    private static double percentile(List<Double> data, double percentage) {
        Collections.sort(data);
        int index = (int) (Math.round(data.size() - 1) * percentage);
        return data.get((int) index);
    }

    public FactorBase getFactor() {
        return factor;
    }


    protected void drawPlot(FactorMatrix matrix) {

        AxisScale.AxisLayout layout = null;
        final FactorBase factor = getFactor();

        // The instanceof test only excludes null. The plot is drawn only for factors that are not
        // local-only.
        if (getFactor() instanceof FactorBase && !getFactor().isLocalOnly()) {

            AnalysisPlot plot = (AnalysisPlot) rootView.findViewById(R.id.analysis_fstats_plot);

            plot.setMeanToPlot(matrix.averages());
            plot.setValuesToPlot(matrix.pastValues());
            plot.setMeanColor(factor.getColor2());
            plot.setValuelineColor(ColorUtils.lighten(factor.getColor2(), 0.5));
            plot.setOnsetValue("" + matrix.getDayCount());

            legendText.setText(getString(R.string.analysis_fstats_plot_attacks_str, group.getTextFriendlyLabel(getContext())));

            if (factor instanceof WeatherVariant) {
                plot.setMeanLegendText(getString(R.string.label_average));
            } else if (factor instanceof ToggleFactor) {
                plot.setMeanLegendText(null);
            } else {
                plot.setMeanLegendText(getString(R.string.label_my_average));
            }

            // Mood factors use their fixed scale and step, and duration factors use a three-hour
            // grid. A NaN minimum (no values) falls back to the layout computed for 0..0. Every
            // other factor asks the factor for a range around the matrix extremes.
            if (factor instanceof MoodFactor) {
                double min = ((MoodFactor) factor).minValue();
                double max = ((MoodFactor) factor).maxValue();
                double step = ((MoodFactor) factor).stepSize();
                layout = new AxisScale.AxisLayout(min, max, step);
            } else if (factor instanceof TotalDurationFactor) {
                // Smallest 3-hour grid up to a full day that still covers the maximum
                double max = matrix.getMax();
                // Picks the smallest upper bound among 9, 12, 15, 18, 21 and 24 that is at least
                // the maximum: a maximum of 10 hours gives an axis from 0 to 12 in steps of 3.
                // Above 24 the loop leaves layout null, and the factor's own range is used.
                for (int i = 9; i <= 24; i += 3) {
                    if (max <= i) {
                        layout = new AxisScale.AxisLayout(0, i, 3);
                        break;
                    }
                }
                if (layout == null) {
                    layout = factor.range(matrix.getMin(), matrix.getMax());
                }
            } else if (Float.isNaN(matrix.getMin())) {
                layout = AxisScale.computeLayout(0, 0);
            } else {
                layout = factor.range(matrix.getMin(), matrix.getMax());
            }

            plot.setMinYValue((float) layout.getMin());
            plot.setMaxYValue((float) layout.getMax());

            Map<Float, String> plotLabels = new HashMap<>();
            // Walks from the layout minimum to its maximum by the tick spacing, building one label
            // per tick. Float accumulation decides whether the maximum itself is reached.
            Float value = (float) layout.getMin();

            while (value <= layout.getMax()) {
                if (factor instanceof ToggleFactor) {
                    String targetLabel = "";
                    // A yes/no axis may only contain ticks 0 and 1, and any other tick throws. The
                    // layout for such factors therefore has to span 0 to 1 with a spacing of 1.
                    if (value == 0) {
                        targetLabel = getString(R.string.no);
                    } else if (value == 1) {
                        targetLabel = getString(R.string.yes);
                    } else {
                        throw new IllegalStateException("Illegal value for yes-no factor, got " + value);
                    }
                    plotLabels.put(value, targetLabel);
                } else if (factor instanceof WeatherVariant || factor instanceof MoodFactor) {
                    if (factor instanceof TemperatureFactor) {
                        plotLabels.put(value, String.format("%.0f", value) + factor.getUnitLabel(getContext()));
                    } else {
                        plotLabels.put(value, factor.formatDoubleValue(value.doubleValue(), getContext()));
                    }
                } else if (factor instanceof TotalDurationFactor) {
                    plotLabels.put(value, String.format("%.0fh", value));
                } else {
                    plotLabels.put(value, String.format("%.0f", value));
                }
                value = (float) (value + layout.getTickSpacing());
            }

            // Grid line positions are taken from the map keys, so they arrive in HashMap iteration
            // order rather than sorted, and a repeated tick key appears only once.
            float[] vs = new float[plotLabels.size()];
            int i = 0;
            for (Map.Entry<Float, String> entry : plotLabels.entrySet()) {
                vs[i] = entry.getKey();
                i++;
            }

            plot.setYGridLines(vs);
            plot.setYlabels(plotLabels);

        }
    }

    /**
     * Subclasses override this to inflate their own layout. Every layout needs the ids bound in
     * onCreateView, since those lookups are used without null checks.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.analysis_factor_statistics, container, false);
    }

    /**
     * The pager adapter uses this to push a group chosen on another page.
     */
    public void setGroupFromParent(Headache.Group group) {
        setGroup(group);
    }

    protected void showFilterMenu(View v) {
        PopupMenu tempMenu = new PopupMenu(getContext(), v);
        tempMenu.inflate(R.menu.headache_filter);
        tempMenu.setOnMenuItemClickListener(this);
        tempMenu.show();
    }

    /**
     * Maps the three filter items to groups and returns false for any other item, so those are
     * left unhandled here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_filteritem_all:
                setGroup(Headache.Group.ALL);
                handled = true;
                break;
            case R.id.menu_filteritem_migraine:
                setGroup(Headache.Group.MIGRAINE);
                handled = true;
                break;
            case R.id.menu_filteritem_tth:
                setGroup(Headache.Group.TTH);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }


    /**
     * Adds the sub-fragment to the parent fragment's child container and records it on the back
     * stack under a name built from the factor, so back navigation removes it. This requires a
     * parent fragment whose view holds subFragmentContainer.
     */
    public void showSubFragment(Fragment subFragment) {
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.add(R.id.subFragmentContainer, subFragment);
        transaction.show(subFragment);
        transaction.addToBackStack("FI, " + FactorNames.getName(factor));
        transaction.commit();
    }
}
