/*
 * Shows the start screen: a strip of past days, a progress circle for today, and exactly one
 * action button. A locked area with the remaining days until unlock appears unless the user has
 * frequent entries or is above the threshold. onCreateView builds 30 empty day views once, and
 * updateContent refills them from the health data store on every resume. That means updateContent
 * relies on the view and its 30 children already existing. Action-button listeners are set in
 * onResume and cleared in onPause. The hidden state is saved and reapplied when the fragment is
 * recreated.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.DayCache;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.stat.UnlockProgress;
import com.vallalix.android.m_sense.ui.views.imageview.ProgressCircle;
import com.vallalix.android.m_sense.ui.views.startscreen.DayView;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

public class StartscreenLockedFragment extends Fragment {
    private static final String TAG = StartscreenLockedFragment.class.getSimpleName();

    private LinearLayout pastDaysList;
    private TextView durationInfoText;
    private ProgressCircle progressCircle;
    private View enterDataButton;
    private View endAttackButton;
    private View showDiaryButton;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a true flag is written; a missing key reads back as false in onCreate, so a visible
        // fragment needs nothing stored.
        if (isHidden()) {
            outState.putBoolean("hidden", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("hidden", false)) {
                // Hides this fragment again through a new transaction when it was hidden at the
                // time its state was saved.
                this.getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.startscreen_locked, container, false);
        pastDaysList = (LinearLayout) view.findViewById(R.id.startscreen_locked_past_days_list);

        // Creates exactly 30 placeholder views; updateContent fills children 0 to 29 by index, so
        // both counts must stay equal.
        for (int i = 30; i > 0; i--) {
            pastDaysList.addView(new DayView(getContext(), null));
        }

        durationInfoText = (TextView) view.findViewById(R.id.startscreen_locked_duration_info_text);
        progressCircle = (ProgressCircle) view.findViewById(R.id.day_progress_circle);

        enterDataButton = view.findViewById(R.id.enter_data_action_button);
        endAttackButton = view.findViewById(R.id.end_attack_action_button);
        showDiaryButton = view.findViewById(R.id.show_diary_action_button);

        // The lock icon and the locked background both open the same info page.
        view.findViewById(R.id.startscreen_locked_lock_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLockedInfo();
            }
        });

        view.findViewById(R.id.locked_area_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLockedInfo();
            }
        });

        MsenseApplication.getInstance().trackScreenWithEvent("Startscreen", "SC Startscreen-Locked");

        view.invalidate();
        return view;
    }

    public void showLockedInfo() {
        MainActivity mainActivity = (MainActivity) getActivity();

        // Requires the host to be a MainActivity; the page is pushed onto its fragment stack.
        MarkdownFragment markdownFragment = MarkdownFragment.newInstance("SC Startscreen-Locked-Info", "markdown/de_Startscreen.md");
        mainActivity.pushFragmentAnimated(markdownFragment, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();

        // Posting defers fullScroll until after the pending layout pass, when the content height
        // is known; with smooth scrolling off the view jumps straight to the bottom.
        final ScrollView scrollView = (ScrollView) this.getView().findViewById(R.id.startscreen_locked_scrollview);
        scrollView.setSmoothScrollingEnabled(false);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        getView().findViewById(R.id.startscreen_locked_button_diary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).handleStartscreenAction(MainActivity.StartscreenAction.NAV_DIARY);
            }
        });

        enterDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).handleStartscreenAction(MainActivity.StartscreenAction.NAV_DATA_ENTRY);
            }
        });

        endAttackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).handleStartscreenAction(MainActivity.StartscreenAction.NAV_SHOW_CURRENT_HEADACHE);
            }
        });

        showDiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).handleStartscreenAction(MainActivity.StartscreenAction.NAV_DIARY);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so the buttons hold no listeners while the fragment is paused.
        getView().findViewById(R.id.startscreen_locked_button_diary).setOnClickListener(null);
        enterDataButton.setOnClickListener(null);
        endAttackButton.setOnClickListener(null);
        showDiaryButton.setOnClickListener(null);
    }

    /**
     * Needs the created view: it reads children of pastDaysList and looks up views through
     * getView, which is null before onCreateView.
     */
    public void updateContent() {
        //Initialize calendar
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        LocalDate firstUseDate = (new LocalDate(User.getInstance().getDateTime(), MsenseApplication.getAppTimeZone()));

        //Setup last 30 days
        for (int i = 30, i2 = 0; i > 0; i--, i2++) {
            // i counts days back from 30 to 1 while i2 indexes children from 0 to 29, so child 0
            // shows today minus 30 and child 29 shows yesterday; today appears only in the
            // progress circle.
            final DayView dayView = (DayView) pastDaysList.getChildAt(i2);
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only when the view has a day set.
                    if (dayView.getDay() != null) {
                        ((MsenseApplication) getActivity().getApplication()).setCurrentDay(dayView.getDay());
                        ((MainActivity) getActivity()).showDiary();
                    }
                }
            });
            LocalDate date = today.minusDays(i);
            // Joda numbers Monday as 1, so the weekday shows on every Monday and on the last view,
            // yesterday, when it falls on Thursday (4) or later; for example a Friday yesterday
            // shows it, a Tuesday does not.
            boolean showDayOfWeek = (date.getDayOfWeek() == 1 || (i == 1 && date.getDayOfWeek() > 3));

            DayCache dayCache = HealthDataStore.getInstance().getDay(date);
            // Compared exactly against 1 below, so a day with 0.99 cached is treated as
            // insufficient data.
            float dayProgress = dayCache.fractionCached();
            // The order of checks matters: days before first use are hidden even if they have
            // entries, and any entry marks an attack day before completeness is looked at.
            if (date.isBefore(firstUseDate)) {
                dayView.updateDay(date, DayView.DayType.BEFORE_FIRST_USE, showDayOfWeek);
                dayView.setVisibility(View.GONE);
            } else if (dayCache.getEntries().size() > 0) {
                //Entries -> day with attack(s)
                dayView.updateDay(date, DayView.DayType.ATTACK, showDayOfWeek);
                dayView.setVisibility(View.VISIBLE);
            } else if (dayProgress == 1) {
                //All data available, but no entries - day without attacks
                dayView.updateDay(date, DayView.DayType.VALID, showDayOfWeek);
                dayView.setVisibility(View.VISIBLE);
            } else {
                //Not all data available, inconclusive (can't say if there have been any attacks) - insufficient data
                dayView.updateDay(date, DayView.DayType.INVALID, showDayOfWeek);
                dayView.setVisibility(View.VISIBLE);
            }
            TextView weekdayText = (TextView) dayView.findViewById(R.id.startscreen_day_date);
        }

        // Today's factors
        DayCache dayCache = HealthDataStore.getInstance().getDay(today);
        float todayProgress = dayCache.fractionCached();
        // A non-null result takes priority over today's progress: the circle becomes a full orange
        // ring and only the end-attack button is shown.
        FactorQty firstUnfinishedEntry = dayCache.firstUnfinishedEntry();

        // All three buttons are hidden first so that exactly one of them is made visible by the
        // branches below.
        endAttackButton.setVisibility(View.GONE);
        showDiaryButton.setVisibility(View.GONE);
        enterDataButton.setVisibility(View.GONE);

        if (firstUnfinishedEntry != null) {
            // end attack button active
            endAttackButton.setVisibility(View.VISIBLE);
            int brightOrangeColor = ContextCompat.getColor(getContext(), R.color.G_brightorange);
            progressCircle.setInnerColors(brightOrangeColor, brightOrangeColor);
            progressCircle.setArcColors(brightOrangeColor, brightOrangeColor);
            progressCircle.setProgress(1f, false);
        } else {
            int mossColor = ContextCompat.getColor(getContext(), R.color.moss);
            int grassColor = ContextCompat.getColor(getContext(), R.color.grass);
            progressCircle.setInnerColors(mossColor, mossColor);
            progressCircle.setArcColors(grassColor, grassColor);
            progressCircle.setProgress(todayProgress, false);
            // An exact comparison, so any fraction below 1, such as 0.75, shows the enter-data
            // button; only a fully cached day shows the diary button.
            if (todayProgress != 1) {
                // enter data button
                enterDataButton.setVisibility(View.VISIBLE);
            } else {
                // show diary button
                showDiaryButton.setVisibility(View.VISIBLE);
            }
        }


        // The locked area is shown only when both checks fail; either frequent entries or the
        // threshold condition alone hides it.
        if (!UnlockProgress.hasFrequentEntries() && !User.getInstance().isAboveThreshold()) {
            //Remaining days
            int daysRemaining = UnlockProgress.unlockDaysNeeded();
            getView().findViewById(R.id.startscreen_locked_locked_area).setVisibility(View.VISIBLE);

            // The resource string serves as a format pattern with the day count as its single
            // argument, for example 12.
            String durationMsg = String.format(getContext().getString(R.string.startscreen_remaining_days_until_unlock), daysRemaining);
            durationInfoText.setText(durationMsg);
        } else {
            // INVISIBLE keeps the area's layout space, unlike GONE, so the rest of the screen does
            // not shift.
            getView().findViewById(R.id.startscreen_locked_locked_area).setVisibility(View.INVISIBLE);
        }
    }
}
