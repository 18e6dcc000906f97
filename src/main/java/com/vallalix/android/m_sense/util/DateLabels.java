/*
 * Formats a calendar date as a short label relative to today in the app time zone: a today,
 * tomorrow or yesterday string, or else the abbreviated weekday, followed by day, abbreviated
 * month and year.
 */
package com.vallalix.android.m_sense.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

import java.text.SimpleDateFormat;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Helper methods to format date labels.
 *
 */
public class DateLabels {

    /**
     * Built without an explicit locale, so names follow the device default; the lint check for
     * that is suppressed.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("dd. MMMM yyyy");

    public static String describeDate(Context context, LocalDate date) {
        LocalDate now = LocalDate.now(MsenseApplication.getAppTimeZone());
        String fullDayLabel = "";

        // Positive when date lies after today, so 1 is tomorrow and -1 is yesterday.
        switch (Days.daysBetween(now, date).getDays()) {
            case 0:
                fullDayLabel += context.getString(R.string.selectedday_desc_today) + ", ";
                break;
            case 1:
                fullDayLabel += context.getString(R.string.selectedday_desc_tomorrow) + ", ";
                break;
            case -1:
                fullDayLabel += context.getString(R.string.selectedday_desc_yesterday) + ", ";
                break;
            default:
                // Other offsets fall back to the locale's weekday abbreviation from Joda's pattern
                // formatting.
                String shortDayLabel = date.toString("EEE");
                // strip a trailing abbreviation dot
                if (shortDayLabel.charAt(shortDayLabel.length() - 1) == '.') {
                    shortDayLabel = shortDayLabel.substring(0, shortDayLabel.length() - 1);
                }
                fullDayLabel += shortDayLabel + ", ";
        }

        // Month abbreviations get the same trailing-dot trim before the 'd. MMM yyyy' tail is
        // appended.
        String shortMonthLabel = date.toString("MMM");
        if (shortMonthLabel.charAt(shortMonthLabel.length() - 1) == '.') {
            shortMonthLabel = shortMonthLabel.substring(0, shortMonthLabel.length() - 1);
        }
        fullDayLabel +=
                date.toString("d") + ". " + shortMonthLabel + " " + date.toString("yyyy");
        return fullDayLabel;
    }
}
