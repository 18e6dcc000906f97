/*
 * Sets a picker's upper bound and starting value and shows each number zero-padded to at least two
 * digits, so 7 appears as "07" and 12 as "12".
 */
package com.vallalix.android.m_sense.ui.picker;

import android.widget.NumberPicker;

public class TwoDigitPicker {

    private MsenseNumberPicker picker;

    public TwoDigitPicker(MsenseNumberPicker picker, int maxValue) {
        this(picker, maxValue, 0);
    }

    public TwoDigitPicker(MsenseNumberPicker picker, int maxValue, int initialValue) {
        this.picker = picker;
        // Only the maximum is set here; the minimum stays whatever the picker already has.
        this.picker.setMaxValue(maxValue);
        this.picker.setValue(initialValue);
        this.picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public int getValue() {
        return picker.getValue();
    }

}
