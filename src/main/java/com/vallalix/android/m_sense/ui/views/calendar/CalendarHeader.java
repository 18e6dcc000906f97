package com.vallalix.android.m_sense.ui.views.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.ui.drawable.FractionBarDrawable;
import com.vallalix.android.msense.R;

/**
 * The header of the calendar view, showing the currently selected
 * month and year as well as headache statistics for the selected period.
 */
public class CalendarHeader extends LinearLayout {

    private final TextView monthView;
    private final TextView yearView;

    private final TextView headacheDaysView;
    private final TextView attackLengthView;
    private final TextView painIntensityView;

    private final ImageView painIntensityContainer;
    private final FractionBarDrawable painIntensityDrawable;

    public CalendarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.calendar_header, this, true);

        monthView = (TextView) findViewById(R.id.cal_header_month);
        yearView = (TextView) findViewById(R.id.cal_header_year);

        headacheDaysView = (TextView) findViewById(R.id.cal_header_num_headache_days);
        attackLengthView = (TextView) findViewById(R.id.cal_header_avg_attack_length);
        painIntensityView = (TextView) findViewById(R.id.cal_header_avg_pain_intensity);

        painIntensityContainer = (ImageView) findViewById(R.id.cal_header_pain_intensity_drawable_container);
        // The fill, background and border colors are resolved once here, and the drawable keeps
        // them for the life of the view.
        final int painIntensityColor = android.support.v4.content.ContextCompat.getColor(context, R.color.msense_pain_intensity_bar_fill);
        final int painIntensityBgColor = android.support.v4.content.ContextCompat.getColor(context, R.color.msense_pain_intensity_bar_background);
        final int painIntensityBorderColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.msense_button_bg_color_unset);
        painIntensityDrawable = new FractionBarDrawable(
                painIntensityColor, painIntensityBgColor, painIntensityBorderColor);
        painIntensityContainer.setImageDrawable(painIntensityDrawable);
    }

    /**
     * Set the attack duration for the selected period. The attack duration is
     * subdivided in days and remaining hours if the total duration is at least 24h.
     * If it's shorter, only hours are shown.
     *
     * @param numHours The total number of hours of the attack length.
     */
    public void setAttackDurationInHours(int numHours) {
        // Example: 50 hours gives 2 days and 2 hours. Exactly 48 hours gives 2 days with 0 hours,
        // and the hours part is still shown.
        int days = numHours / 24;
        int hours = numHours % 24;
        if(days == 0) {
            // Below 24 hours only hours are shown, including "0 hours" for an input of 0. Negative
            // input gives negative days and hours under Java's rounding toward zero.
            attackLengthView.setText(getResources().getQuantityString(R.plurals.hours, hours, hours));
        } else {
            attackLengthView.setText(getResources().getQuantityString(R.plurals.days, days, days)
                    + ", " + getResources().getQuantityString(R.plurals.hours, hours, hours));
        }
    }

    /**
     * Set the average pain intensity for the selected period.
     *
     * @param intensity The average pain intensity.
     */
    public void setPainIntensity(float intensity) {
        // Uses the default locale, so the decimal separator can be a comma. Example: 3.46 is shown
        // as "3.5".
        painIntensityView.setText(String.format("%.1f", intensity));
        // The same raw value goes to the bar without scaling, so its meaningful range is whatever
        // FractionBarDrawable expects.
        painIntensityDrawable.setFraction(intensity);
    }

    public void setMonth(String monthName) {
        monthView.setText(monthName);
    }

    public void setYear(String year) {
        yearView.setText(year);
    }

    public void setNumHeadacheDays(int num) {
        // The quantity picks the plural form and is also the formatted number, for example 1 gives
        // the singular form.
        String text = getContext().getResources().getQuantityString(R.plurals.days, num, num);
        headacheDaysView.setText(text);
    }
}
