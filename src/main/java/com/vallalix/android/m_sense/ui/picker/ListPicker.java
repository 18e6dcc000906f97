package com.vallalix.android.m_sense.ui.picker;

import java.util.List;

/**
 * Picker designed to work with a list of objects.
 */
public class ListPicker {
    protected List<?> values;
    protected MsenseNumberPicker picker;

    public ListPicker(MsenseNumberPicker picker, List<String> labels, List<?> values) {
        this(picker, labels, values, false);
    }

    /**
     * @param picker - The NumberPicker to setup
     * @param labels - The list of user viewable options
     * @param values - The list of internal values (i.e. java objects), must be matched by index with labels
     */
    public ListPicker(MsenseNumberPicker picker, List<String> labels, List<?> values, boolean wrap) {
        // Labels and values are matched by index, so unequal sizes would show options with no
        // value.
        if (labels.size() != values.size()) {
            throw new IllegalStateException("Displayed and internal picker value arrays must have equal size.");
        }
        this.values = values;
        this.picker = picker;
        this.picker.setMinValue(0);
        this.picker.setMaxValue(labels.size() - 1);
        this.picker.setDisplayedValues(labels.toArray(new String[labels.size()]));
        // Long.MAX_VALUE effectively turns off repeated stepping on long press.
        this.picker.setOnLongPressUpdateInterval(Long.MAX_VALUE); // don't want these numbers to scroll continuously
        this.picker.setWrapSelectorWheel(wrap);
    }

    public void setIndex(int index) {
        picker.setValue(index);
    }

    public Object getSelectedValue() {
        return values.get(picker.getValue());
    }
}
