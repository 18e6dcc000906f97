/*
 * Inflates a light calendar header that shows only month and year text, and lets callers set both
 * strings.
 */
package com.vallalix.android.m_sense.ui.views.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.msense.R;

/**
 * The header of the calendar view, showing the currently
 * selected month and year.
 */
public class CalendarHeaderLight extends LinearLayout {

    private final TextView monthView;
    private final TextView yearView;

    public CalendarHeaderLight(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this layout lets the lookups below find the two text views, and the setters
        // rely on them being non-null.
        inflater.inflate(R.layout.calendar_header_light, this, true);

        monthView = (TextView) findViewById(R.id.cal_header_month);
        yearView = (TextView) findViewById(R.id.cal_header_year);
    }

    public void setMonth(String monthName) {
        monthView.setText(monthName);
    }

    public void setYear(String year) {
        yearView.setText(year);
    }

}
