/*
 * Pins locale, time zone and clock so the labels are predictable, then checks the text for today,
 * tomorrow, yesterday and a later weekday. The defaults are saved before each test and restored
 * after it. They are global to the JVM, and other tests would otherwise see them.
 */
package com.vallalix.android.m_sense.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The date line of the factor inputs: a word for the days next to today, else the weekday, without abbreviation dots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateLabelsTest {
    private Locale locale;
    private DateTimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = DateTimeZone.getDefault();
        // The German locale and Berlin zone fix the words and month names the assertions expect.
        Locale.setDefault(Locale.GERMANY);
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        // Built after the zone is set, so the start of day is Berlin midnight; the extra twelve
        // hours keep the fixed moment well inside that date.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2016, 1, 14).toDateTimeAtStartOfDay().plusHours(12).getMillis());
    }

    @After
    public void tearDown() {
        // Restores the real clock first, then the saved zone and locale.
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void daysNextToTodayGetAWordOthersTheirWeekday() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Heute, 14. Jan 2016", DateLabels.describeDate(context, new LocalDate(2016, 1, 14)));
        assertEquals("Morgen, 15. Jan 2016", DateLabels.describeDate(context, new LocalDate(2016, 1, 15)));
        assertEquals("Gestern, 13. Jan 2016", DateLabels.describeDate(context, new LocalDate(2016, 1, 13)));
        // This date is far from today, so the abbreviated weekday stands where a word would.
        assertEquals("Mo, 2. Mai 2016", DateLabels.describeDate(context, new LocalDate(2016, 5, 2)));
    }
}
