/*
 * Shows a selected date over separate text views: a relative description with a trailing comma,
 * then the day of month, the short month name and the year. bindDate measures the distance from
 * today in the application time zone. It uses the yesterday, today or tomorrow strings for -1, 0
 * and 1 and the weekday name otherwise, then fills the four views the constructor found after
 * inflating its layout.
 */
package com.vallalix.android.m_sense.ui.views.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.Locale;

/**
 * A textfield to display current selected day in the form <br>
 * Friday,<br>
 * 14. Jan 2016
 */
public class SelectedDayView extends LinearLayout {

    private TextView descriptionView;
    private TextView dayView;
    private TextView monthView;
    private TextView yearView;

    public SelectedDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.textview_selected_day, this, true);

        descriptionView = (TextView) findViewById(R.id.selectedday_description);
        dayView = (TextView) findViewById(R.id.selectedday_day);
        monthView = (TextView) findViewById(R.id.selectedday_month);
        yearView = (TextView) findViewById(R.id.selectedday_year);
    }

    public void bindDate(LocalDate day){
        // The difference is negative for past days. The day before today yields -1, while a date a
        // week ahead yields 7 and falls to the weekday name.
        int diffToNow = Days.daysBetween(LocalDate.now(MsenseApplication.getAppTimeZone()), day).getDays();
        String relativeDay;
        switch (diffToNow){
            case -1:
                relativeDay = getContext().getString(R.string.selectedday_desc_yesterday) + ",";
                break;
            case 0:
                relativeDay = getContext().getString(R.string.selectedday_desc_today) + ",";
                break;
            case 1:
                relativeDay = getContext().getString(R.string.selectedday_desc_tomorrow )+ ",";
                break;
            default:
                relativeDay = day.toString("EEEE") + ",";

        }
        descriptionView.setText(relativeDay);
        dayView.setText(day.toString("dd") + ".");
        yearView.setText(day.toString("yyyy"));

        String month = day.toString("MMM");
        Locale locale = getResources().getConfiguration().locale;
        // The check needs a locale string starting with "de_". A plain "de" locale keeps the
        // month's trailing period, while matching locales drop it, so "Jan." becomes "Jan".
        if(locale.toString().startsWith("de_")){
            if(month.charAt(month.length()-1) == '.'){
               month = month.substring(0, month.length()-1);
            }
        }
        monthView.setText(month);
    }
}
