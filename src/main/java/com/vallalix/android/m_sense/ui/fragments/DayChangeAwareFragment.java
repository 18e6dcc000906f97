package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.joda.time.LocalDate;

/**
 * Abstract base class for fragments that want to load data on start, and also reload
 * data on day change. This fragment implements common logic for setting up attaching and removing
 * a broadcastreceiver that is registered to day change events and for calling {@link #loadData()}
 * and {@link #onDayChanged(LocalDate)} at the appropriate lifecycle states. The methods in sub-
 * classes do only implement the app specific logic that has to be done for loading the data.
 */
public abstract class DayChangeAwareFragment extends Fragment {

  private BroadcastReceiver dayChangeReceiver;

  public DayChangeAwareFragment() {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created in onCreate and unregistered in onDestroy, so day-change events reach the fragment
    // even while its view is gone.
    dayChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LocalDate newDay = (LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY");

        // onDayChanged is called when no day is set yet, or when the broadcast day differs from
        // the current one; repeats of the same day are ignored. A missing extra would throw here.
        if (getSelectedDay() == null || !newDay.isEqual(getSelectedDay())) {
          onDayChanged(newDay);
        }

      }
    };

    LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayChangeReceiver, new IntentFilter("ACTION_DAY_CHANGE"));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Data is loaded only after the view exists, so subclasses can fill their views inside
    // loadData.
    loadData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Needs a context; onDestroy normally runs before detach, while getContext still returns one.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayChangeReceiver);
  }

  abstract void loadData();

  abstract void onDayChanged(LocalDate newDay);

  /**
   * Returns the currently used day of the fragment.
   */
  public abstract LocalDate getSelectedDay();


}
