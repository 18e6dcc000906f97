/*
 * Hosts a CalendarView backed by a CalendarAdapter centred on today and keeps its selected day in
 * sync with the app's current day. The selection is read from MsenseApplication on resume and then
 * updated by a local broadcast receiver registered between onResume and onPause. A day-click
 * listener can be set before or after the view exists; it is stored and applied once calendarView
 * is available.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarAdapter;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarView;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

public class CalendarFragment extends Fragment {

    private CalendarView.DayClickListener dayClickListener;
    LocalDate selectedDate;

    CalendarView calendarView;
    private CalendarAdapter calendarAdapter;


    /**
     * Receives ACTION_DAY_CHANGE broadcasts, whose LocalDate extra becomes the selected day and is
     * scrolled into view.
     */
    private BroadcastReceiver dayChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalDate newDay = (LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY");
            onDayChanged(newDay);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must only be called after onCreateView, because calendarView and calendarAdapter are null
     * before that.
     */
    public void refreshCalendar() {
        calendarView.clearDecorationCache();
        calendarAdapter.refreshWeeks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);

        int pixelHeight = getResources().getDimensionPixelSize(R.dimen.dayselector_text_size);
        calendarAdapter = new CalendarAdapter(pixelHeight);
        // The centre date must be set before the scroll position is computed, because
        // findWeekPosition searches relative to it.
        setAdapterToToday();
        calendarView.setAdapter(calendarAdapter);
        calendarView.scrollToPosition(calendarAdapter.findWeekPosition(calendarAdapter.getCenterDate()));

        if (dayClickListener != null) {
            calendarView.setDayClickListener(dayClickListener);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // reset the adapter to today and clear cached decorations
        setAdapterToToday();
        // Re-centring on resume picks up a date change that happened while the fragment was
        // paused, and clearing the cache makes decorations redraw.
        calendarView.clearDecorationCache();
        super.onResume();

        // get currently selected day
        selectedDate = ((MsenseApplication)getContext().getApplicationContext()).getCurrentDay();

        // setup a receiver to scroll to selected page when changed
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayChangeReceiver,
                new IntentFilter("ACTION_DAY_CHANGE"));

        // scroll to selected day
        updateCalendarSelection();
    }

    /**
     * Unregistering here pairs with the registration in onResume, so no broadcasts arrive while
     * the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // remove the day change receiver
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayChangeReceiver);
    }

    private void setAdapterToToday() {
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        calendarAdapter.setCenterDate(today);
    }

    /**
     * If the view is not yet created, the listener is only stored, and onCreateView applies it.
     */
    public void setDayClickListener(CalendarView.DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
        if (calendarView != null) {
            calendarView.setDayClickListener(this.dayClickListener);
        }
    }

    private void onDayChanged(LocalDate newDay) {
        selectedDate = newDay;
        updateCalendarSelection();
    }

    /**
     * A null calendarView means the view is not created yet, so the selection is skipped.
     */
    private void updateCalendarSelection() {
        if (calendarView != null) {
            calendarView.selectDay(selectedDate, true);
        }

    }

}
