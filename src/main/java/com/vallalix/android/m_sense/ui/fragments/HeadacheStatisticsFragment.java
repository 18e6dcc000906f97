/*
 * Shows headache statistics with a filter for all headaches, migraine only or tension-type only.
 * onCreateView counts headaches per group once, fills the pie chart, and starts the screen with
 * the ALL group. From then on, picking a group, whether from the popup menu (showFilterMenu and
 * onMenuItemClick) or from a pie slice (onPositionChanged), goes through setSelectedGroup.
 * setSelectedGroup relabels both filter texts, moves the pie selection and calls updateViews,
 * which refreshes the header, the attack count and each plot from the shared GroupStatistics. A
 * sticky copy of the filter line appears once the scroll passes the inline filter block.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.GroupStatistics;
import com.vallalix.android.m_sense.ui.views.imageview.BalloonPlot;
import com.vallalix.android.m_sense.ui.views.imageview.BarPlot;
import com.vallalix.android.m_sense.ui.views.imageview.OrientedPieChart;
import com.vallalix.android.m_sense.ui.views.imageview.PieChartEntry;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class HeadacheStatisticsFragment extends Fragment implements
        PopupMenu.OnMenuItemClickListener, OrientedPieChart.OnCurrentPositionChangedListener {

    private final static String LOG_TAG = HeadacheStatisticsFragment.class.getSimpleName();
    /**
     * Seven items are drawn in both monthly plots, and the same value is passed to percentByDay
     * for the time-of-day plot.
     */
    private static int DAYS_TO_SHOW = 7;

    private OrientedPieChart pieChart;
    /**
     * Slice values in pie order: 0 is migraine, 1 is tension-type and 2 is unclassified.
     * updatePieChart and onPositionChanged rely on these indices.
     */
    float[] segmentCounts;

    /**
     * Stays null until the first setSelectedGroup call, so the first call with ALL always gets
     * past the equality check.
     */
    Headache.Group selectedGroup;
    private TextView headacheTypeText;
    private TextView headacheTypePercText;
    private TextView headacheFractionText;
    private TextView attackCountText;
    private TextView averageAttacksText;
    private BalloonPlot headacheDaysPlot;
    private BarPlot painIntensityPlot;
    private BarPlot weekdayPlot;
    private BarPlot timeOfDayPlot;
    private TextView filterLineText;
    private TextView stickyFilterText;
    private TextView migraineValueText;
    private TextView tthValueText;
    private TextView unclassifiedValueText;

    private GroupStatistics statistics;

    /**
     * Counts are taken once when the view is built. Switching filters reuses them and does not
     * query the store again.
     */
    private int totalCount;
    private int migraineCount;
    private int tthCount;

    private View singleHeadacheBlock;
    private View allHeadachesBlock;
    /**
     * Axis labels for the time-of-day plot, built once and reapplied on every refresh.
     */
    private List<String> hourLabels;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analysis_headache_statistics, container, false);

        singleHeadacheBlock = rootView.findViewById(R.id.analysis_hstats_header_headache_single_textblock);
        allHeadachesBlock = rootView.findViewById(R.id.analysis_hstats_header_headache_all_textblock);

        headacheTypeText = (TextView) rootView.findViewById(R.id.analysis_hstats_header_text_headache_type);
        headacheTypePercText = (TextView) rootView.findViewById(R.id.analysis_hstats_header_text_headache_type_perc);
        headacheFractionText = (TextView) rootView.findViewById(R.id.analysis_hstats_header_text_headache_fraction);
        migraineValueText = (TextView) rootView.findViewById(R.id.analysis_hstats_header_value_headache_migraine);
        tthValueText = (TextView) rootView.findViewById(R.id.analysis_hstats_header_value_headache_tth);
        unclassifiedValueText = (TextView) rootView.findViewById(R.id.analysis_hstats_header_value_headache_unclassified);

        attackCountText = (TextView) rootView.findViewById(R.id.analysis_hstats_num_attacks_bubble_value);
        headacheDaysPlot = (BalloonPlot) rootView.findViewById(R.id.analysis_hstats_monthly_headache_days_plot);
        painIntensityPlot = (BarPlot) rootView.findViewById(R.id.analysis_hstats_monthly_avg_painintensity_plot);
        averageAttacksText = (TextView) rootView.findViewById(R.id.analysis_hstats_monthly_avg_num_attacks_bubble);
        weekdayPlot = (BarPlot) rootView.findViewById(R.id.analysis_hstats_attack_start_by_weekdays_plot);
        timeOfDayPlot = (BarPlot) rootView.findViewById(R.id.analysis_hstats_attack_start_by_time_of_day_plot);

        // Every update method reads from this one statistics object.
        statistics = HealthDataStore.getInstance().getStatistics();

        final View filterBlock = rootView.findViewById(R.id.analysis_hstats_filter_block);
        filterLineText = (TextView) rootView.findViewById(R.id.analysis_hstats_filter_line2);
        filterLineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showFilterMenu(v);
            }
        });

        final View stickyBlock = rootView.findViewById(R.id.analysis_hstats_stickyfilter_block);
        final View stickyMainBlock = rootView.findViewById(R.id.analysis_hstats_stickyfilter_main_block);
        stickyFilterText = (TextView) stickyMainBlock.findViewById(R.id.analysis_hstats_stickyfilter_right);
        stickyFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showFilterMenu(v);
            }
        });
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.analysis_hstats_scrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {

                // The sticky bar appears once the scroll offset y passes the filter block height
                // minus the sticky bar height. For a 200px block and an 80px bar, that happens
                // when y exceeds 120. It hides again when y drops below 120. At exactly 120
                // neither branch runs, and a block that is GONE is never toggled.
                if (stickyBlock.getVisibility() == View.INVISIBLE
                        && filterBlock.getMeasuredHeight() - stickyMainBlock.getMeasuredHeight() < y) {
                    stickyBlock.setVisibility(View.VISIBLE);
                } else if (stickyBlock.getVisibility() == View.VISIBLE
                        && filterBlock.getMeasuredHeight() - stickyMainBlock.getMeasuredHeight() > y) {
                    stickyBlock.setVisibility(View.INVISIBLE);

                }
            }
        });


        //setup back button
        rootView.findViewById(R.id.factorinput_backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        pieChart = (OrientedPieChart) rootView.findViewById(R.id.analysis_hstats_header_piechart);
        hourLabels = createHourLabels();


        segmentCounts = new float[3];
        segmentCounts[0] = HealthDataStore.getInstance().filterByGroup(Headache.Group.MIGRAINE).size();
        segmentCounts[1] = HealthDataStore.getInstance().filterByGroup(Headache.Group.TTH).size();
        // Unclassified is whatever is left of ALL after migraine and tension-type. For example, 10
        // total, 4 migraine and 3 tension-type give 3 unclassified.
        segmentCounts[2] = HealthDataStore.getInstance().filterByGroup(Headache.Group.ALL).size() - segmentCounts[0] - segmentCounts[1];
        pieChart.setValues(segmentCounts);

        pieChart.setOnCurrentPositionChangedListener(this);

        migraineCount = HealthDataStore.getInstance().filterByGroup(Headache.Group.MIGRAINE).size();
        tthCount = HealthDataStore.getInstance().filterByGroup(Headache.Group.TTH).size();
        totalCount = HealthDataStore.getInstance().filterByGroup(Headache.Group.ALL).size();

        // Has to run after the filter texts and the pie chart are assigned, because it writes to
        // both.
        setSelectedGroup(Headache.Group.ALL);

        MsenseApplication.getInstance().trackScreenWithEvent("Analysis", "HeadacheStatistics");

        rootView.findViewById(R.id.analysis_hstats_toolbar).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.G_brightorange));
        rootView.findViewById(R.id.analysis_hstats_toolbar).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.G_brightorange));

        int color = ContextCompat.getColor(getContext(), R.color.G_brightorange);
        // The status bar gets the toolbar orange darkened by 0.2, so it is slightly deeper than
        // the toolbar.
        int colorStatusbar = ColorUtils.darken(color, 0.2);

        ((MainActivity) getActivity()).setStatusBarColor2(colorStatusbar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * The equality check means that selecting the current group again does nothing. This includes
     * the case where the pie chart reports the same slice back after a selection.
     */
    private void setSelectedGroup(Headache.Group group) {
        if (selectedGroup != group) {
            selectedGroup = group;
            filterLineText.setText(group.getLabel(getContext()));
            stickyFilterText.setText(group.getLabel(getContext()));
            updatePieChart(selectedGroup);
            updateViews(selectedGroup);
        }
    }

    private void updateViews(Headache.Group group) {
        updateHeaderTexts(group);
        updateAttackCount(group);
        updateMonthlyDaysPlot(group);
        updatePainIntensityPlot(group);
        updateAverageAttacks(group);
        updateWeekdayPlot(group);
        updateTimeOfDayPlot(group);
    }

    /**
     * Maps the group to its slice index. ALL clears the selection with -1, because no single slice
     * stands for all headaches.
     */
    private void updatePieChart(Headache.Group group) {
        if (group == Headache.Group.MIGRAINE) {
            pieChart.selectSlice(0, true);
        } else if (group == Headache.Group.TTH) {
            pieChart.selectSlice(1, true);
        } else {
            pieChart.selectSlice(-1, true);
        }
    }

    /**
     * In the migraine and tension-type branches the percentage is truncated by the int cast. For
     * example, 2 of 3 gives 66.67, shown as 66. The ALL branch rounds instead, so 2 of 3 shows as
     * 67%.
     */
    private void updateHeaderTexts(Headache.Group group) {
        Resources res = getResources();
        String percText = getResources().getString(R.string.analysis_hstats_header_perc);
        String fractionText = getResources().getString(R.string.analysis_hstats_header_fraction);

        if (group == Headache.Group.MIGRAINE) {
            setSingleBlockVisible(true);
            headacheTypeText.setText(getResources().getString(R.string.analysis_hstats_selector_text_migraine));
            percText = res.getString(R.string.analysis_hstats_header_perc,
                    ((int) (migraineCount / (float) totalCount * 100)));
            fractionText = res.getString(R.string.analysis_hstats_header_fraction,
                    migraineCount, totalCount);
            headacheTypePercText.setText(percText);
            headacheFractionText.setText(fractionText);
        } else if (group == Headache.Group.TTH) {
            setSingleBlockVisible(true);
            headacheTypeText.setText(res.getString(R.string.analysis_hstats_selector_text_tth));
            percText = res.getString(R.string.analysis_hstats_header_perc,
                    ((int) (tthCount / (float) totalCount * 100)));
            fractionText = res.getString(R.string.analysis_hstats_header_fraction,
                    tthCount, totalCount);
            headacheTypePercText.setText(percText);
            headacheFractionText.setText(fractionText);
        } else {
            setSingleBlockVisible(false);
            // With no headaches at all, dashes are shown instead of dividing by zero.
            if (totalCount == 0) {
                migraineValueText.setText("-");
                tthValueText.setText("-");
                unclassifiedValueText.setText("-");
            } else {
                migraineValueText.setText(Math.round(migraineCount * 100f / totalCount) + "%");
                tthValueText.setText(Math.round(tthCount * 100f / totalCount) + "%");
                // The unclassified share uses the same remainder as the pie slice: total minus
                // migraine minus tension-type.
                unclassifiedValueText.setText(
                        Math.round((totalCount - migraineCount - tthCount) * 100f / totalCount) + "%");
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden block's space, so the header keeps its height
     * when switching between one group and all groups.
     */
    private void setSingleBlockVisible(boolean singleBlockVisible) {
        if (singleBlockVisible) {
            singleHeadacheBlock.setVisibility(View.VISIBLE);
            allHeadachesBlock.setVisibility(View.INVISIBLE);
        } else {
            singleHeadacheBlock.setVisibility(View.INVISIBLE);
            allHeadachesBlock.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttackCount(Headache.Group group) {
        // Shows the raw number of attacks that the statistics object reports for the group.
        attackCountText.setText("" + statistics.countFor(group));
    }

    private void updateMonthlyDaysPlot(Headache.Group group) {
        org.joda.time.DateTime today = org.joda.time.DateTime.now(MsenseApplication.getAppTimeZone());
        // Starts six months before the current month and steps forward one month at a time. The
        // seven entries run from the oldest month to the current one, each labelled with its short
        // month name.
        DateTime start = today.minusMonths(DAYS_TO_SHOW - 1);
        List<PieChartEntry> entries = new ArrayList<>();
        for (int i = 0; i < DAYS_TO_SHOW; i++) {
            Integer nAttacks = statistics.countOnDay(group, start.getYear(), start.getMonthOfYear());
            // A null count stays null, so the plot gets a missing value rather than a zero.
            // Otherwise the Integer is unboxed and widened to float.
            entries.add(new PieChartEntry(nAttacks == null ? null : (float) (int) nAttacks,
                    start.toString("MMM"), "%.0f"));
            start = start.plusMonths(1);
        }
        headacheDaysPlot.setValues(entries);
    }

    private void updatePainIntensityPlot(Headache.Group group) {
        org.joda.time.DateTime today = org.joda.time.DateTime.now(MsenseApplication.getAppTimeZone());
        // Same seven-month window as the days plot. Each entry is the month's average intensity,
        // or null when the statistics return none.
        DateTime start = today.minusMonths(DAYS_TO_SHOW - 1);
        List<PieChartEntry> entries = new ArrayList<>();
        for (int i = 0; i < DAYS_TO_SHOW; i++) {
            Float pain = statistics.averageIntensityOnDay(group, start.getYear(), start.getMonthOfYear());
            entries.add(new PieChartEntry(pain, start.toString("MMM"), "%.0f"));
            start = start.plusMonths(1);
        }
        // The axis is fixed at 0 to 10, so bar heights can be compared across groups.
        painIntensityPlot.updateValues(entries, 0f, 10f);
    }

    private void updateAverageAttacks(Headache.Group group) {
        Float avgCount = statistics.coverageRatio(group);
        // NaN shows as "-". Any other value is formatted with one decimal in the default locale,
        // for example 2.35 becomes "2.3" or "2.4", depending on float rounding.
        averageAttacksText.setText(Float.isNaN(avgCount) ? "-" : String.format("%.1f", avgCount));
    }

    private void updateWeekdayPlot(Headache.Group group) {
        org.joda.time.DateTime today = org.joda.time.DateTime.now(MsenseApplication.getAppTimeZone());
        List<PieChartEntry> entries = new ArrayList<>();
        Float[] percentages = statistics.percentByWeekday(group);
        Float max = 0f;

        // Joda-Time numbers weekdays from 1 (Monday) to 7 (Sunday). withDayOfWeek(i) moves today
        // into the current week's day i so that "EEE" can give its short name. Slot i-1 of the
        // array belongs to weekday i.
        for (int i = 1; i <= percentages.length; i++) {
            Float percentage = percentages[i - 1];
            // Null entries are skipped when finding the maximum. If every entry is null, the axis
            // top stays at 0.
            if (percentage != null && percentage > max) {
                max = percentage;
            }
            entries.add(new PieChartEntry(percentage, today.withDayOfWeek(i).toString("EEE"), "%.0f%%"));
        }
        // The axis top is the largest share. For example, [10, 25, null, …] gives 0 to 25, so the
        // tallest bar fills the plot.
        weekdayPlot.updateValues(entries, 0f, max);
    }

    private void updateTimeOfDayPlot(Headache.Group group) {
        org.joda.time.DateTime today = org.joda.time.DateTime.now(MsenseApplication.getAppTimeZone());
        List<PieChartEntry> entries = new ArrayList<>();
        Float[] percentages = statistics.percentByDay(group, DAYS_TO_SHOW);
        Float max = 0f;
        for (int i = 0; i < percentages.length; i++) {
            Float percentage = percentages[i];
            if (percentage != null && percentage > max) {
                max = percentage;
            }
            // Labels stay empty here because the shared hourLabels list is applied as a whole
            // after the values.
            entries.add(new PieChartEntry(percentage, "", "%.0f%%"));
        }
        timeOfDayPlot.updateValues(entries, 0f, max);

        timeOfDayPlot.setLabels(hourLabels);
    }

    private List<String> createHourLabels() {
        // There are 25 slots, from 0 to 24 inclusive. Only 0, 6, 12, 18 and 24 get text, and every
        // other slot is left null so no tick label is drawn there.
        String[] labels = new String[25];
        for (int i = 0; i <= 24; i += 6) {
            labels[i] = String.valueOf(i);
        }
        return Arrays.asList(labels);
    }

    /**
     * Both the inline filter line and the sticky copy open this menu, anchored to the view that
     * was tapped.
     */
    public void showFilterMenu(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.headache_filter);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Following the PopupMenu contract, it returns true only for the three filter items it
        // handles and false for any other id.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_filteritem_all:
                setSelectedGroup(Headache.Group.ALL);
                break;
            case R.id.menu_filteritem_migraine:
                setSelectedGroup(Headache.Group.MIGRAINE);
                break;
            case R.id.menu_filteritem_tth:
                setSelectedGroup(Headache.Group.TTH);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onPositionChanged(OrientedPieChart pieChart, int position) {
        // Slice positions follow segmentCounts. Any position other than 0, 1 or 2, such as the -1
        // used for no slice, means ALL.
        if (position == 0) {
            setSelectedGroup(Headache.Group.MIGRAINE);
        } else if (position == 1) {
            setSelectedGroup(Headache.Group.TTH);
        } else if (position == 2) {
            // The unclassified slice has no filter of its own. The slice selection is cleared and
            // the selected group stays as it was.
            pieChart.selectSlice(-1, true);
        } else {
            setSelectedGroup(Headache.Group.ALL);
        }
    }
}
