/*
 * Draws a StateBarDrawable for one day onto a canvas that records each rectangle and text instead
 * of painting, then compares that list with what each level and headache list should give. The
 * colour constants differ only in their lowest byte, so a recorded hex colour shows which
 * constructor argument was used. The draw helper fixes bounds of 96 by 40, the text "14" and the
 * day 2016-01-14 in UTC, so headache hours map onto the 96-pixel width.
 */
package com.vallalix.android.m_sense.ui.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.vallalix.android.m_sense.data.model.FactorQty;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How the level bits of a calendar or wheel day turn into the colours it is drawn in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StateBarDrawableTest {
    // one colour per constructor argument, in the order the adapters pass them
    private static final int SELECTED = 0xff000001, SELECTED_TEXT = 0xff000002, FUTURE = 0xff000003,
            MISSING = 0xff000004, MISSING_TEXT = 0xff000005, TEXT = 0xff000006, ATTACK = 0xff000007,
            ATTACK_DAY = 0xff000008, BACKGROUND = 0xff000009, TRACK = 0xff00000a, OUTSIDE_TEXT = 0xff00000b,
            FUTURE_TEXT = 0xff00000c;

    /** Keeps each rectangle and text drawn, as "colour left right" and "colour text". */
    private static class RecordingCanvas extends Canvas {
        /**
         * Operations are kept in the order the drawable issued them, and the tests compare that
         * order as well as the content.
         */
        final List<String> ops = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only colour, left and right are kept, with left and right rounded to whole pixels,
            // so the tests check horizontal extent but not top or bottom. %08x prints the alpha
            // byte too, so BACKGROUND appears as ff000009.
            ops.add(String.format("rect %08x %.0f %.0f", paint.getColor(), left, right));
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            // Routes the Rect overload into the float one, so both kinds of call from the drawable
            // are recorded in the same format.
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            ops.add(String.format("text %08x %s", paint.getColor(), text));
        }
    }

    private static List<String> draw(int level, List<FactorQty> headaches) {
        StateBarDrawable day = new StateBarDrawable(1f, Typeface.DEFAULT, Typeface.DEFAULT, 20, SELECTED,
                SELECTED_TEXT, FUTURE, MISSING, MISSING_TEXT, TEXT, ATTACK, ATTACK_DAY, BACKGROUND, TRACK,
                OUTSIDE_TEXT, FUTURE_TEXT);
        day.setBounds(0, 0, 96, 40);
        day.setText("14");
        // Intervals are set only when a list is given; with null the drawable has no headache
        // times, as in the calendar case.
        if (headaches != null) {
            day.setIntervals(new DateTime(2016, 1, 14, 0, 0, DateTimeZone.UTC), headaches);
        }
        day.setLevel(level);
        RecordingCanvas canvas = new RecordingCanvas();
        day.draw(canvas);
        return canvas.ops;
    }

    /** A headache of that day; its begin and end are all the drawable reads. */
    private static FactorQty headache(final int beginHour, final int endHour) {
        return new FactorQty() {
            @Override
            public DateTime getBegin() {
                // Uses the same date and zone as the day passed to setIntervals, so the hours are
                // offsets into that day.
                return new DateTime(2016, 1, 14, beginHour, 0, DateTimeZone.UTC);
            }

            @Override
            public DateTime getEnd() {
                return new DateTime(2016, 1, 14, endHour, 0, DateTimeZone.UTC);
            }
        };
    }

    @Test
    public void theDayStateChoosesFieldAndTextColours() {
        // Level 0x8 alone draws the BACKGROUND field with TEXT. Adding 0x1 switches to MISSING and
        // MISSING_TEXT, while 0x4 with 0x1 gives FUTURE and FUTURE_TEXT.
        assertEquals(Arrays.asList("rect ff000009 0 96", "text ff000006 14"), draw(0x8, null));
        assertEquals(Arrays.asList("rect ff000004 0 96", "text ff000005 14"), draw(0x8 | 0x1, null));
        assertEquals(Arrays.asList("rect ff000003 0 96", "text ff00000c 14"), draw(0x4 | 0x1, null));
        // the selection wins over every other state
        assertEquals(Arrays.asList("rect ff000001 0 96", "text ff000002 14"), draw(0x4 | 0x1 | 0x20, null));
    }

    /**
     * With 0x10 set and a null list, one ATTACK_DAY rect covers the full width. With a list, a
     * TRACK rect comes first and then an ATTACK rect for the headache, scaled over 24 hours: 6 /
     * 24 × 96 = 24 and 12 / 24 × 96 = 48.
     */
    @Test
    public void headachesShowAsABarExceptOnDaysOfTheNeighbouringMonth() {
        // the calendar knows only that there are headaches: the whole bar
        assertEquals(Arrays.asList("rect ff000009 0 96", "rect ff000008 0 96", "text ff000006 14"), draw(0x8 | 0x10, null));
        // the wheel knows their times: 6 to 12 o'clock is the second quarter of the day
        assertEquals(Arrays.asList("rect ff000009 0 96", "rect ff00000a 0 96", "rect ff000007 24 48", "text ff000006 14"),
                draw(0x8 | 0x10, Collections.singletonList(headache(6, 12))));
        // Adding 0x80 leaves out the headache bar, even though 0x10 is still set, and switches the
        // text to OUTSIDE_TEXT.
        assertEquals(Arrays.asList("rect ff000009 0 96", "text ff00000b 14"), draw(0x80 | 0x10 | 0x8, null));
    }

    @Test
    public void aDayWithoutDataDrawsNothing() {
        StateBarDrawable day = new StateBarDrawable(1f, Typeface.DEFAULT, Typeface.DEFAULT, 20, SELECTED,
                SELECTED_TEXT, FUTURE, MISSING, MISSING_TEXT, TEXT, ATTACK, ATTACK_DAY, BACKGROUND, TRACK,
                OUTSIDE_TEXT, FUTURE_TEXT);
        day.setBounds(0, 0, 96, 40);
        // Once hidden with setVisible(false, true), the drawable must record nothing at level 64,
        // not even its background.
        day.setVisible(false, true);
        day.setLevel(64);
        RecordingCanvas canvas = new RecordingCanvas();
        day.draw(canvas);
        assertTrue(canvas.ops.isEmpty());
    }
}
