package com.vallalix.android.m_sense.ui.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Picker designed to work with a list of dates.
 */
public class DatePicker extends MsenseNumberPicker {
    protected List<?> values;

    public DatePicker(Context context, AttributeSet attrs) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        super(context, attrs);
        setWrapSelectorWheel(false);
        // The picker saves its own state rather than through its parent's dispatch.
        setSaveFromParentEnabled(false);
        setSaveEnabled(true);
    }

    /**
     *
     * @param labels - The list of user viewable options
     * @param values - The list of internal values (i.e. java objects), must be matched by index with labels
     */
    public void setItems(List<String> labels, List<?> values) {
        this.values = values;
        setDisplayedValues(null);
        setMinValue(0);
        // An empty label list gives a max of -1.
        setMaxValue(labels.size() - 1);
        setDisplayedValues(labels.toArray(new String[labels.size()]));
        setOnLongPressUpdateInterval(Long.MAX_VALUE); // don't want these numbers to scroll continuously
    }

    public Object getInternalValue() {
        // The current picker value is used as the index into values, so values needs at least as
        // many items as labels.
        return values.get(getValue());
    }
}
