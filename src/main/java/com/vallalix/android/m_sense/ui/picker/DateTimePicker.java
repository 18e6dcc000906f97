/*
 * Drives a number picker over a list of DateTime values and reports to a callback whether the
 * selection is still moving or has settled. The latest scroll state is recorded. A value change
 * during a scroll reports onValueChanging, while a change while idle, or a return to idle, reports
 * onValueSettled.
 */
package com.vallalix.android.m_sense.ui.picker;

import android.widget.NumberPicker;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Picker designed to work with a list of DateTime objects.
 */


public class DateTimePicker extends ListPicker implements NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener {
    /**
     * onValueChanging fires for each step mid-scroll; onValueSettled fires once movement stops.
     */
    public interface ScrollCallback {
        public void onValueChanging();
        public void onValueSettled();
    }

    private int scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
    private final ScrollCallback callback;

    public DateTimePicker(MsenseNumberPicker picker, List<String> labels, List<DateTime> values, ScrollCallback callback) {
        super(picker, labels, values);
        this.callback = callback;
        // Wrapping is off, so the first and last dates are hard ends.
        picker.setWrapSelectorWheel(false);
        picker.setOnScrollListener(this);
        picker.setOnValueChangedListener(this);
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            callback.onValueSettled();
        }
    }

    public boolean selectDate(DateTime date) {
        // Joda DateTime equality compares the instant and the chronology, so the same instant in
        // another zone is not found; the picker is then left unchanged.
        int index = values.indexOf(date);
        if (index == -1) {
            return false;
        } else {
            picker.setValue(index);
            return true;
        }
    }

    public DateTime getSelectedDate() {
        return (DateTime) values.get(picker.getValue());
    }


    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i2) {
        // Reads the state saved by onScrollStateChange to tell a scroll step from a single idle
        // change.
        if (scrollState == SCROLL_STATE_IDLE) {
            callback.onValueSettled();
        } else {
            callback.onValueChanging();
        }
    }
}
