package com.vallalix.android.m_sense.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the app's screens: taps on what they show, with the time a user takes in between. */
class UserSteps {

    /** Sets the clock of the app to an hour of a day. */
    static void now(LocalDate day, int hour) {
        // The Joda clock stays fixed until setCurrentMillisSystem. The hour is in the app's time
        // zone.
        DateTimeUtils.setCurrentMillisFixed(day.toDateTime(new LocalTime(hour, 0), MsenseApplication.getAppTimeZone()).getMillis());
    }

    /** Taps the shown text under the root (its clickable parent takes the tap). */
    static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        if (view == null) {
            // The error lists the texts that are shown, to make the failure readable.
            throw new AssertionError("\"" + text + "\" is not shown in " + AppTestSupport.texts(root));
        }
        // A label is often not clickable, so the tap goes to its nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(root);
    }

    /** Taps one of the app's buttons, which hands its clicks to its inner view. */
    static void press(View button) throws Exception {
        button.findViewById(R.id.ripple).performClick();
        settle(button);
    }

    /**
     * A second passes, as between two taps, with what falls due in it (saves, broadcasts), and the
     * window draws a frame, which ends running scrolls.
     */
    static void settle(View anyView) throws Exception {
        AppTestSupport.idle();
        // Moving the main looper a second ahead runs the delayed posts that fall due in that
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        AppTestSupport.idle();
        View window = anyView.getRootView();
        // A bitmap needs a size of at least 1, and a window not yet laid out has a width of 0.
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
        AppTestSupport.idle();
    }

    private static View find(View view, String text) {
        // Hidden views and their children are skipped; the first match, depth first, wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
