/*
 * Lets the user turn a daily reminder on or off and choose its time of day with hour and minute
 * pickers. The active flag and the time, stored as milliseconds after midnight, are kept on the
 * User singleton. Confirming a time, or pressing the back-styled button, sends a reset request to
 * the background service and then leaves the screen.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.services.BackgroundService;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.picker.TwoDigitPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonBase;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.Minutes;
import org.joda.time.Period;

public class ReminderFragment extends Fragment {
    private static final String LOG_TAG = ReminderFragment.class.getSimpleName();
    /**
     * Mutated copy of the alarm drawable, so the color filters set below affect only this button's
     * icon.
     */
    private Drawable alarmIcon;
    private View toggleButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.reminder, container, false);

        MsenseNumberPicker hourPickerLayout = (MsenseNumberPicker) res.findViewById(R.id.reminder_hourpicker_reminder);
        MsenseNumberPicker minutePickerLayout = (MsenseNumberPicker) res.findViewById(R.id.reminder_minutepicker_reminder);
        // Hours range 0 to 23 and minutes 0 to 59.
        final TwoDigitPicker hourWrapper = new TwoDigitPicker(hourPickerLayout, 23);
        final TwoDigitPicker minuteWrapper = new TwoDigitPicker(minutePickerLayout, 59);

        final View timeBlock = res.findViewById(R.id.set_reminder_time_block);
        final View selector = res.findViewById(R.id.reminder_selector);

        alarmIcon = ContextCompat.getDrawable(getContext(), R.drawable.alarm).mutate();

        int reminderTime = User.getInstance().getReminderTime();
        // A stored value of 0 leaves the pickers at their defaults; otherwise the milliseconds are
        // split into hours and minutes, so 30,600,000 ms sets 08 and 30.
        if (reminderTime != 0) {
            Period time = new Interval(0, reminderTime).toPeriod();

            hourWrapper.setValue(time.getHours());
            minuteWrapper.setValue(time.getMinutes());
        }

        toggleButton = res.findViewById(R.id.reminder_toggle_button);

        // While the reminder is off, the time block and selector stay hidden.
        if (User.getInstance().isReminderActive()) {
            showActiveState();
        } else {
            timeBlock.setVisibility(View.INVISIBLE);
            selector.setVisibility(View.INVISIBLE);
            showInactiveState();
        }

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag first and then updates visibility and the button
                // look to match.
                if (User.getInstance().isReminderActive()) {
                    User.getInstance().setReminderActive(getContext(), false);
                    timeBlock.setVisibility(View.INVISIBLE);
                    selector.setVisibility(View.INVISIBLE);
                    showInactiveState();
                } else {
                    User.getInstance().setReminderActive(getContext(), true);
                    timeBlock.setVisibility(View.VISIBLE);
                    selector.setVisibility(View.VISIBLE);
                    showActiveState();
                }
            }
        });

        MsenseButtonBase nextButton = (MsenseButtonBase) res.findViewById(R.id.bottomnavigation_next_button);
        nextButton.setText(R.string.button_set_time);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReminderFragment.this.getActivity() != null) {
                    int hours = hourWrapper.getValue();
                    int minutes = minuteWrapper.getValue();

                    // Converts the picked time to milliseconds after midnight: 07:15 gives
                    // 25,200,000 + 900,000 = 26,100,000, and the maximum, 23:59, is 86,340,000,
                    // which fits in an int.
                    long timeMillis = Hours.hours(hours).toStandardDuration().getMillis();
                    timeMillis += Minutes.minutes(minutes).toStandardDuration().getMillis();

                    // Setting a time also switches the reminder on.
                    User.getInstance().setReminderActive(getContext(), true);
                    User.getInstance().setReminderTime(getContext(), (int) timeMillis);

                    ToastUtil.showToast(getContext(), R.string.toast_reminder_time_set_confirmation);
                    resetDailyReminder();
                }
            }
        });

        ImageView hintButton = (ImageView) res.findViewById(R.id.intro_back_button);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through this button also sends the reset request, so the service
                // reschedules even when no new time was set.
                resetDailyReminder();
            }
        });

        // Keeps touches on this screen from reaching views beneath it.
        res.setClickable(true);

        MsenseApplication.getInstance().trackScreenWithEvent("Reminder", "ReminderFragment");

        return res;
    }

    private void showActiveState() {
        ImageView buttonIcon = (ImageView) toggleButton.findViewById(R.id.reminder_toggle_button_icon);
        buttonIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set));
        alarmIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        buttonIcon.setImageDrawable(alarmIcon);
        ((TextView) toggleButton.findViewById(R.id.reminder_toggle_button_text)).setText(getString(R.string.button_deactivate_reminder));
    }

    private void showInactiveState() {
        ImageView buttonIcon = (ImageView) toggleButton.findViewById(R.id.reminder_toggle_button_icon);
        buttonIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_unset));
        alarmIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_iron_77), PorterDuff.Mode.SRC_IN);
        buttonIcon.setImageDrawable(alarmIcon);
        ((TextView) toggleButton.findViewById(R.id.reminder_toggle_button_text)).setText(getString(R.string.button_activate_reminder));
    }

    public void resetDailyReminder() {
        // Asks BackgroundService to reset the daily reminder with the stored settings.
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.vallalix.android.m_sense.services.BackgroundService.RESET_DAILY_REMINDER");
        getContext().startService(intent);

        // Closes this screen once the request is sent.
        getActivity().onBackPressed();

    }
}
