/*
 * Shows a selected date on one line as a relative description followed by the full date. bindDate
 * compares the date with today in the application time zone and picks a yesterday, today or
 * tomorrow string, or the weekday name. It writes that text and a "dd. MMM yyyy" date into the two
 * text views the constructor found after inflating its layout.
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
 *     Friday 20. Jan 2016
 */
public class SelectedDayFlatView extends LinearLayout {

    private TextView descriptionView;
    private TextView dateView;

    public SelectedDayFlatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.textview_selected_day_flat, this, true);

        descriptionView = (TextView) findViewById(R.id.selectedday_description_small);
        dateView = (TextView) findViewById(R.id.selectedday_date_small);
    }

    public void bindDate(LocalDate day){
        // Days.daysBetween counts whole days from today to the given day, so past days give
        // negative numbers: yesterday is -1 and tomorrow is 1.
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
                // Unlike the three named cases, the weekday name gets no trailing comma here.
                relativeDay = day.toString("EEEE");

        }


        String month = day.toString("MMM");
        Locale locale = getResources().getConfiguration().locale;
        // Only locale strings with a country part, such as de_DE, match this prefix. For them a
        // trailing period on the short month name is removed, so "Jan." becomes "Jan".
        if(locale.toString().startsWith("de_")){
            if(month.charAt(month.length()-1) == '.'){
                month = month.substring(0, month.length()-1);
            }
        }
        descriptionView.setText(relativeDay + " ");
        dateView.setText(day.toString("dd") + ". " + month + " " + day.toString("yyyy"));
    }
}
