/*
 * Shows one day's headache entries as swipeable tabs and, when the selected id is -1, a form for
 * reporting a new attack with a start time taken from presets or from date and time pickers. Tabs
 * come from HeadacheSummaryPagerAdapter and are reloaded through refreshTabs whenever the day
 * changes or a matching data broadcast arrives; updatePager then either reveals the form or moves
 * the pager to selectedHeadacheId. The next button checks the start time and calls save, which
 * runs onSaveRecord and afterwards dismissWaitDialog. That last step selects the saved entry and
 * asks MainActivity to open a follow-up questionnaire page. Receivers registered in onCreate are
 * unregistered in onDestroy.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.picker.DatePicker;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.ui.selector.MsenseSelector;
import com.vallalix.android.m_sense.ui.selector.SelectorListener;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;

public class HeadacheSummaryFragment extends BaseSaveFragment {
    private static final String TAG34 = HeadacheSummaryFragment.class.getSimpleName() ;

    /**
     * Day whose headaches are listed; onCreate restores it from saved state or takes the
     * application's current day, and setDay replaces it.
     */
    private LocalDate selectedDay;
    /**
     * Id of the shown headache: -1 selects the new-attack form, and 0 means none is chosen yet,
     * which refreshTabs replaces with the first tab's id.
     */
    private int selectedHeadacheId;
    /**
     * Highest transaction number seen in a day-data broadcast; starting at -1 lets the first
     * broadcast through even when it carries no transaction extra, which reads as 0.
     */
    long lastTransactionId = -1L;

    private HeadacheSummaryPagerAdapter pagerAdapter;

    private SwipeLockViewPager headacheSummaryPager;
    private TabLayout tabLayout;

    private View newMigraineBlock;
    private MsenseButtonGrass nextButton;

    /**
     * Last label picked in timeSelector; the next button reads the selector itself, not this
     * field.
     */
    private String selectedTimeOption;
    /**
     * Localized preset labels loaded in bindViews; the click handlers compare selections against
     * them with equals, so they must be the same strings handed to the selector.
     */
    String timeOptionNow;
    String timeOption15MinAgo;
    String timeOption30MinAgo;
    String timeOption1HourAgo;
    String timeOptionOther;

    MsenseSelector timeSelector;
    private View otherTimeBlock;
    DatePicker datePicker;
    MsenseNumberPicker hoursPicker;
    MsenseNumberPicker minutesPicker;

    /**
     * Keeps the tabs in step with data broadcasts, but only for the day currently shown.
     */
    private BroadcastReceiver dayDataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getDay() != null) {
                LocalDate date = (LocalDate) intent.getSerializableExtra("EXTRA_DAY");
                Long transactionId = intent.getLongExtra("EXTRA_TRANSACTION", 0L);
                // A broadcast counts only if its transaction number is higher than any seen
                // before, e.g. with lastTransactionId 5 a broadcast carrying 5 is ignored, while
                // one carrying 6 refreshes the tabs and raises the field to 6.
                if(lastTransactionId < transactionId && date.equals(getDay()))
                {
                    lastTransactionId = transactionId;
                    refreshTabs();
                }
            }
        }
    };

    private BroadcastReceiver headachesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Follows the app-wide day change; setDay is skipped when the new day equals the shown one, so
     * the tabs are not reloaded for nothing.
     */
    private BroadcastReceiver dayChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalDate day = (LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY");
            if ( (getDay() == null) || (!day.isEqual(getDay()))) {
                setDay(day);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values apply only when the fragment is recreated; the day is read back from the
        // UTC-midnight millis written by onSaveInstanceState, so the same calendar date returns.
        if(savedInstanceState!=null)
        {
            if(selectedDay == null)
                selectedDay = new LocalDate(savedInstanceState.getLong("STATE_DAY_START_UTC"), DateTimeZone.UTC);
            if(savedInstanceState.containsKey("STATE_SELECTED_HEADACHE_ID"))
                selectedHeadacheId = savedInstanceState.getInt("STATE_SELECTED_HEADACHE_ID");
        }
        if(selectedDay == null)
            selectedDay = ((MsenseApplication)getContext().getApplicationContext()).getCurrentDay();

        // The receivers stay registered from creation until onDestroy, so broadcasts can arrive
        // while there is no view; refreshTabs then returns early through its getView check.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayDataChangedReceiver, new IntentFilter("DAY_DATA_CHANGED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(headachesChangedReceiver, new IntentFilter("HEADACHES_CHANGED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayChangeReceiver, new IntentFilter("ACTION_DAY_CHANGE"));
    }

    /**
     * True when the id is -1, the value that makes updatePager show the new-attack form instead of
     * a saved entry.
     */
    private boolean isNewHeadache()
    {
        return selectedHeadacheId == -1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as the millis of midnight UTC for that day, so onCreate can rebuild the same
        // LocalDate using the UTC zone.
        outState.putLong("STATE_DAY_START_UTC", selectedDay.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());
        outState.putInt("STATE_SELECTED_HEADACHE_ID", selectedHeadacheId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.headaches_container, container, false);

        headacheSummaryPager = (SwipeLockViewPager) view.findViewById(R.id.viewpager_headache_summary);
        pagerAdapter = new HeadacheSummaryPagerAdapter(getChildFragmentManager());

        headacheSummaryPager.setAdapter(pagerAdapter);
        // On a page change, the page fragment that already exists is looked up by tag and its
        // entry becomes the selected headache; the getView check skips calls that arrive after the
        // view is gone.
        headacheSummaryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getView() == null) {
                    return;
                }
                // createPageFragment only finds an existing fragment by tag and never builds one,
                // so it returns null for a page not yet created, hence the null check.
                HeadacheEntryFragment selectedFragment = (HeadacheEntryFragment) pagerAdapter.createPageFragment(headacheSummaryPager, position);

                if (selectedFragment != null)
                    onHeadachePageSelected(selectedFragment.getEntry(), position);
            }
        });

        headacheSummaryPager.setPageLock(false);

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_headache_summary);
        // Tabs mirror the adapter's pages; refreshTabs later replaces each tab's content with a
        // custom view.
        tabLayout.setupWithViewPager(headacheSummaryPager);

        ImageView backButton = (ImageView) view.findViewById(R.id.factorinput_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The status bar gets the bright orange passed through ColorUtils.darken with a factor of
        // 0.2.
        int headacheColor = ColorUtils.darken(ContextCompat.getColor(getContext(), R.color.G_brightorange),0.2);
        ((MainActivity) getActivity()).setStatusBarColor2(headacheColor);

        // A clickable root takes the touches, so taps do not fall through to views beneath this
        // fragment.
        view.setClickable(true);

        bindViews(view);

        return view;
    }

    /**
     * Wires the new-attack form: banner, preset time selector, next button, and the date and time
     * pickers. otherTimeBlock and the pickers are looked up after the listeners that use them are
     * created; this works because those listeners run only later, on user input.
     */
    public void bindViews(View view) {


        newMigraineBlock = view.findViewById(R.id.report_new_migraine_block);

        int headacheColor = FactorManager.getInstance().getHeadache().getColor2();

        //set the banner
        View bannerLayout = view.findViewById(R.id.report_new_headache_banner);
        bannerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.H_orange_salmon));

        TextView tvBannerText = (TextView) view.findViewById(R.id.banner_text);
        tvBannerText.setText(R.string.report_new_attack);
        tvBannerText.setTextColor(headacheColor);

        ImageView bannerIcon = (ImageView) view.findViewById(R.id.banner_icon);
        bannerIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.headache));
        bannerIcon.setColorFilter(headacheColor);

        View infobutton = (View) view.findViewById(R.id.infoIcon);
        infobutton.setVisibility(View.GONE);

        timeOptionNow = getContext().getString(R.string.select_time_now);
        timeOption15MinAgo = getContext().getString(R.string.select_time_15min_ago);
        timeOption30MinAgo = getContext().getString(R.string.select_time_30min_ago);
        timeOption1HourAgo = getContext().getString(R.string.select_time_1h_ago);
        timeOptionOther = getContext().getString(R.string.select_time_other_time);

        timeSelector = (MsenseSelector) view.findViewById(R.id.select_preselected_time_block);
        // Order of the presets in the selector; the last entry switches to the date and time
        // pickers.
        String[] selectableTimes = new String[5];
        selectableTimes[0] = timeOptionNow;
        selectableTimes[1] = timeOption15MinAgo;
        selectableTimes[2] = timeOption30MinAgo;
        selectableTimes[3] = timeOption1HourAgo;
        selectableTimes[4] = timeOptionOther;
        SelectorListener onSelectTime = new SelectorListener() {
            @Override
            public void onItemSelected(Object item) {
                selectedTimeOption = (String) item;
                MsenseApplication.getInstance().trackScreenAndEvent("Interaction", "MigraineStartTimeSelect", selectedTimeOption);

                // Choosing the other-time option hides the selector and shows the pickers; any
                // other option keeps the pickers hidden.
                if(item.equals(timeOptionOther))
                {
                    timeSelector.setVisibility(View.GONE);
                    otherTimeBlock.setVisibility(View.VISIBLE);
                } else {
                    otherTimeBlock.setVisibility(View.GONE);
                }
            }
        };
        timeSelector.setItems(selectableTimes, onSelectTime);

        //button
        nextButton = (MsenseButtonGrass) view.findViewById(R.id.bottomnavigation_next_button);
        nextButton.setText(R.string.button_text_report_migraine);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The start time defaults to now in the app time zone; the preset branch shifts it
                // back, and the "now" option leaves it unchanged.
                DateTime selectedStartTime = DateTime.now(MsenseApplication.getAppTimeZone());

                // Which input is used depends on whether the picker block is visible, not on the
                // selected label, so once the pickers are showing, their values win.
                if(otherTimeBlock.getVisibility() == View.VISIBLE)
                {
                    int hoursPicked = hoursPicker.getValue();
                    int minutesPicked = minutesPicker.getValue();
                    LocalDate s = (LocalDate) datePicker.getInternalValue();
                    // Builds the start from the chosen day at midnight in the app time zone and
                    // then sets the hour and minute, e.g. picker values 07 and 45 give 07:45 on
                    // that day.
                    selectedStartTime = s.toDateTimeAtStartOfDay(MsenseApplication.getAppTimeZone()).withHourOfDay(hoursPicked).withMinuteOfHour(minutesPicked);

                    // A start later than now is refused with a toast, and nothing is saved.
                    if(DateTime.now(MsenseApplication.getAppTimeZone()).isBefore(selectedStartTime))
                    {
                        ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attack_start_in_future, ToastUtil.DURATION_LONG);
                        return;
                    }

                } else {
                    String selectedOption = (String)timeSelector.getSelected();
                    //valid are only options in the past
                    if (selectedOption.equals(timeOption15MinAgo)) {

                        // Example: at 14:10, "15 min ago" gives 13:55, "30 min ago" gives 13:40
                        // and "1 h ago" gives 13:10.
                        selectedStartTime = selectedStartTime.plusMinutes(-15);
                    } else if (selectedOption.equals(timeOption30MinAgo)) {
                        selectedStartTime = selectedStartTime.plusMinutes(-30);

                    } else if (selectedOption.equals(timeOption1HourAgo)) {
                        selectedStartTime = selectedStartTime.plusMinutes(-60);
                    }
                }
                // Asks for headaches overlapping the one-millisecond window that begins at the
                // start time, i.e. any recorded attack already covering that instant; a match
                // stops the save with a toast.
                List<FactorQty> overlaps = FactorManager.getInstance().getHeadache().findOverlapping(selectedStartTime, selectedStartTime.plusMillis(1), 0, null);
                if(overlaps.size() > 0)
                {
                    ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attacks_collide, ToastUtil.DURATION_LONG);
                    return;
                }

                // Copied into a final local so the anonymous SaveParams initializer can capture it
                // as startDate for onSaveRecord.
                final DateTime finalSelectedStartTime = selectedStartTime;
                save(new SaveParams() {{ startDate = finalSelectedStartTime; }});
            }
        });

        // datepicker
        datePicker = (DatePicker) view.findViewById(R.id.datepicker_migraine_attack);

        //timepicker
        hoursPicker = (MsenseNumberPicker) view.findViewById(R.id.timepicker_migraine_attack_hours);
        // The hour and minute pickers show values with two digits, e.g. 7 shows as "07".
        hoursPicker.setMaxValue(23);
        hoursPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        minutesPicker = (MsenseNumberPicker) view.findViewById(R.id.timepicker_migraine_attack_minutes);
        minutesPicker.setMaxValue(59);
        minutesPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        otherTimeBlock = view.findViewById(R.id.select_other_time_block);
    }

    /**
     * refreshTabs runs first because it may set selectedHeadacheId to the first tab's id, which
     * updatePager then uses to position the pager.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
        updatePager();
    }

    /**
     * Makes the swiped-to entry the selected headache, which also positions the pager, and records
     * the page position for tracking.
     */
    protected void onHeadachePageSelected(FactorQty entry, int position) {
        setSelectedHeadacheId( entry.getFactorQtyId());
        trackPagePosition(position);
    }

    public void trackPagePosition(int position)
    {
        String contentId = "HeadacheSummary - Pos ,  " + position;
        MsenseApplication application = (MsenseApplication) getActivity().getApplication();
        application.trackScreenWithEvent("HeadacheSummary", contentId);
    }

    public void setDay(LocalDate day) {
        selectedDay = day;
        refreshTabs();
    }

    /**
     * Reloads the adapter for selectedDay and rebuilds each tab view from the entry ids. With no
     * view or adapter, or when the day has no entries, it returns before touching the tabs; on the
     * first non-empty load, an unset id (0) becomes the first entry's id.
     */
    public void refreshTabs() {
        if(getView() == null || pagerAdapter==null)
            return;
        pagerAdapter.setDay(selectedDay);

        if(pagerAdapter.getCount()==0)
            return;

        if(selectedHeadacheId == 0)
            selectedHeadacheId = (int) pagerAdapter.getItemId(0);

        // Each tab's custom view is rebuilt from the current entry data, so changed begin or end
        // times show up.
        for(int i= 0; i< tabLayout.getTabCount();i++)
        {
            tabLayout.getTabAt(i).setCustomView(createTabView((int) pagerAdapter.getItemId(i)));
        }
        //hide the tab indicator if only one headache for the day is available (selection is obsolete then)
        if(pagerAdapter.getCount() == 1)
            tabLayout.setSelectedTabIndicatorColor(android.graphics.Color.TRANSPARENT);
        else
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.G_brightorange));
    }

    /**
     * Builds a tab showing the entry's date range and duration; the layout is inflated against
     * tabLayout for its layout parameters without being attached to it.
     */
    private View createTabView(int headacheID) {

        FactorQty selectedHeadache = HealthDataStore.getInstance().getEntry(headacheID);

        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.headache_summary_tablayout_tab, tabLayout, false);
        TextView tabTextDate = (TextView) tabView.findViewById(R.id.headache_tab_date);
        tabTextDate.setText(formatDateRange(selectedHeadache));

        TextView tabTextTime = (TextView) tabView.findViewById(R.id.headache_tab_duration);
        tabTextTime.setText(formatDuration(selectedHeadache));

        return tabView;
    }

    /**
     * Prints the begin day as "d. MMM". Only entries for which isMultiDay is true and that end on
     * another local date get a range, such as "3. Mar - 5. Mar".
     */
    private String formatDateRange(FactorQty selectedHeadache) {

        String time = "";
        time = DateTimeFormat.forPattern("d. MMM").print(selectedHeadache.getBegin());
        if(selectedHeadache.isMultiDay()) {
            if(!selectedHeadache.getBegin().toLocalDate().isEqual(selectedHeadache.getEnd().toLocalDate()))
            {
                time = DateTimeFormat.forPattern("d. MMM").print(selectedHeadache.getBegin()) +
                        " - " + DateTimeFormat.forPattern("d. MMM").print(selectedHeadache.getEnd());
            }
        }
        return time;
    }

    /**
     * Builds the duration text for entries where isMultiDay is true; other entries get a question
     * mark.
     */
    private String formatDuration(FactorQty selectedHeadache) {
        String time;
        if(selectedHeadache.isMultiDay()) {
            Period timeDiff = new Period(selectedHeadache.getBegin(), selectedHeadache.getEnd());
            // Whole days are counted as days plus weeks times 7 plus months times 30, e.g. a span
            // of 1 month, 2 days and 4 hours gives 32, shown as the 32-day plural plus "4 Std"; a
            // span under one day shows hours and minutes instead.
            int duration = timeDiff.getDays() + timeDiff.getWeeks() * 7 + timeDiff.getMonths() * 30;

            if(duration == 0)
            {
                time = "Dauer: " + timeDiff.getHours() + " Std " + timeDiff.getMinutes() + " min";
            }
            else
            {
                time = "Dauer: " + getResources().getQuantityString(R.plurals.days, duration, duration) + " " + timeDiff.getHours() + " Std";
            }
        }else{
            time = "Dauer: ?";
        } return time;
    }

    public LocalDate getDay()
    {
        return selectedDay;
    }

    public void setSelectedHeadacheId(int selectedHeadacheId) {
        this.selectedHeadacheId = selectedHeadacheId;
        updatePager();
    }

    /**
     * Applies selectedHeadacheId to the view: -1 shows the new-attack form, and any other id hides
     * the form and jumps without animation to that entry's page. Nothing moves when the id is not
     * among the loaded entries (position -1) or its page is already showing.
     */
    public void updatePager() {
        if(getView() == null)
            return;
        if(isNewHeadache()) {
            showNewHeadacheForm();
        }else{
            newMigraineBlock.setVisibility(View.GONE);

            if(pagerAdapter==null || headacheSummaryPager == null)
                return;
            int position = pagerAdapter.getPositionForHeadache(selectedHeadacheId);
            int current = headacheSummaryPager.getCurrentItem();
            if(position >= 0 && headacheSummaryPager.getCurrentItem() != position)
                headacheSummaryPager.setCurrentItem(position, false);
        }
    }

    /**
     * Prepares the new-attack form. When the current moment already lies inside a recorded
     * headache, or the shown day is not today, no presets relative to now are offered and the
     * pickers appear directly.
     */
    private void showNewHeadacheForm() {

        newMigraineBlock.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());
        LocalDate day = LocalDate.now(MsenseApplication.getAppTimeZone());


        if (FactorManager.getInstance().getHeadache().findOverlapping(now, now, 0, null).size() > 0 || !getDay().equals(day)) {
            //if now lies within an existing headache or another day is shown, show the date and time pickers
            timeSelector.setVisibility(View.GONE);
            otherTimeBlock.setVisibility(View.VISIBLE);
        }
        else {
            //show predefined times options
            timeSelector.setSelected(timeOptionNow);
        }

        // The date list covers 31 days, oldest first: index 0 is 30 days ago and index 30 is
        // today.
        List<LocalDate> days = new ArrayList<>();
        List<String> options = new ArrayList<>();
        for (int i = 30; i >= 0; i--) {
            LocalDate dayItem = day.minusDays(i);
            days.add(day.minusDays(i));
            options.add(dayItem.toString("dd. MMM"));
        }
        datePicker.setItems(options, days);

        // Preselects the application's current day; if that day lies outside the 31-day list,
        // indexOf yields -1.
        datePicker.setValue(days.indexOf(((MsenseApplication) getContext().getApplicationContext()).getCurrentDay()));

        // The time pickers start at the current hour and minute.
        hoursPicker.setValue(now.getHourOfDay());
        minutesPicker.setValue(now.getMinuteOfHour());

        MsenseApplication.getInstance().trackScreenWithEvent("New Headache", "New Migraine");
    }

    /**
     * Runs inside the save with the given database wrapper: it creates an unclassified headache
     * with the chosen begin and stores it. The id read afterwards goes into selectedHeadacheId,
     * which dismissWaitDialog uses to fetch the entry.
     */
    @Override
    protected void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper, SaveParams params) {
        FactorQty headacheentry = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();

        headacheentry.setBegin(params.startDate);

        headacheentry.saveNow(true, wrapper);
        selectedHeadacheId = headacheentry.getFactorQtyId();

        headacheentry.getBegin().toLocalDate();
    }

    /**
     * After a successful save, this moves the app to the saved entry's day and reloads the tabs;
     * because selectedHeadacheId is no longer -1, updatePager hides the form and selects the new
     * tab. A failed save leaves the form as it was.
     */
    @Override
    protected void dismissWaitDialog(boolean success) {
        super.dismissWaitDialog(success);
        if(!success)
            return;

        FactorQty headache = HealthDataStore.getInstance().getEntry(selectedHeadacheId);
        ((MsenseApplication) getContext().getApplicationContext()).setDayFromEntry(headache);
        // the summary beneath the questionnaire shows the saved entry in place of the form
        refreshTabs();
        updatePager();

        //show the fragment based on how long ago the headache started
        DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());
        // hoursBetween counts whole hours, so a start 90 minutes ago gives 1 and opens pain
        // intensity, while a start 2 h 10 min ago gives 2 and asks for the end time first.
        int hours = Hours.hoursBetween(headache.getBegin(), now).getHours();
        if(hours <= 1) {
            ((MainActivity) getActivity()).showSubfactorInput(HeadacheFactorPagerAdapter.HeadacheQuestionaire.PAININTENSITY_FRAGMENT, headache);
        } else {
            //if the headache started more than one hour ago
            //ask first about the end of the migraine
            ((MainActivity) getActivity()).showSubfactorInput(HeadacheFactorPagerAdapter.HeadacheQuestionaire.ENDTIME_FRAGMENT, headache);
        }
    }

    /**
     * Unregisters all three receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(headachesChangedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayDataChangedReceiver);
    }
}
