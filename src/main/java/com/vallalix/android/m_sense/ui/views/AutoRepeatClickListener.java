/*
 * Turns a press into repeated clicks. Touch down fires the click listener at once; after the
 * initial delay the runnable fires it again every interval until the finger lifts or the gesture
 * is cancelled. The pressed view is kept between events, and its pressed state follows the touch.
 */
package com.vallalix.android.m_sense.ui.views;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class AutoRepeatClickListener implements View.OnTouchListener {
    private Handler handler = new Handler();

    private int initialDelay;
    private final int interval;

    private View pressedView;

    private final View.OnClickListener clickListener;

    /**
     * Reposts itself before calling the listener. With a delay of 400 and an interval of 100,
     * clicks land at 0, 400, 500 and 600 ms after the press.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, interval);
            clickListener.onClick(pressedView);
        }
    };

    public AutoRepeatClickListener(int initialDelay, int interval, View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null runnable");
        }

        if (initialDelay < 0 || interval < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.initialDelay = initialDelay;
        this.interval = interval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
                return true;

            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeat first, so a second down never leaves two chains
                // running.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                pressedView.setPressed(true);

                clickListener.onClick(view);
                return true;
        }

        return false;
    }
}
