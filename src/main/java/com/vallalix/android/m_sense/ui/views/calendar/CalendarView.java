/*
 * A RecyclerView of calendar weeks that tracks a selected day, draws section headers through
 * CalendarHeaderDecoration and turns taps into day selections. setAdapter must run first, because
 * it stores the adapter and creates the decoration that selectDay, handleDayTap and
 * clearDecorationCache use. A tap is caught in onInterceptTouchEvent, then handleDayTap maps its x
 * coordinate to a day cell. That cell's date goes to selectDay and to the day click listener.
 */
package com.vallalix.android.m_sense.ui.views.calendar;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

public class CalendarView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    /**
     * Called with the tapped date after the selection has been applied.
     */
    public interface DayClickListener {
        void onDaySelected(LocalDate date);
    }

    private CalendarAdapter adapter;
    private final LinearLayoutManager layoutManager;
    private GestureDetector gestureDetector;
    private CalendarHeaderDecoration decoration;

    private int pendingPosition = -1;

    public LocalDate selectedDay = null;

    private DayClickListener dayClickListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The custom smooth scroll brings the target week's top to the list's top padding, rather
        // than just into view.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            public PointF computeScrollVectorForPosition(int targetPosition) {
                                return CalendarView.this.layoutManager.computeScrollVectorForPosition(targetPosition);
                            }

                            @Override
                            public int calculateDyToMakeVisible(View view, int snapPreference) {
                                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                                final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                                final int top = layoutManager.getDecoratedTop(view) - lp.topMargin;
                                final int bottom = layoutManager.getDecoratedBottom(view) + lp.bottomMargin;
                                final int viewStart = layoutManager.getPaddingTop();
                                // The fit box is as tall as the view and starts at the top
                                // padding, so every snap preference gives the same shift. A view
                                // at top 300 with padding 0 yields -300, which moves its top to 0.
                                final int viewHeight = bottom - top;
                                return calculateDtToFit(top, bottom, viewStart, viewStart + viewHeight,
                                        snapPreference);
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        setLayoutManager(layoutManager);

        // The detector reports true only where the listener does, here only on the up event of a
        // single tap, so drags and flings are left to the list.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        this.addOnItemTouchListener((RecyclerView.OnItemTouchListener) this);
    }

    /**
     * Invalidate the decoration's cached header views.
     */
    public void clearDecorationCache() {
        // Needs setAdapter to have run, because before that there is no decoration.
        decoration.invalidateHeaders();
    }


    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);

        decoration = new CalendarHeaderDecoration(adapter);
        addItemDecoration(decoration);
    }

    public void selectDay(LocalDate date, boolean snapTo) {
        // A negative week position means the date is not in the adapter, and then nothing changes.
        final int selectedWeek = adapter.findWeekPosition(date);
        if (selectedWeek >= 0) {
            adapter.setSelectedDate(date);
            selectedDay = date;

            // The scroll target is the position findWeekStart returns for the week, not the week
            // position itself.
            int weekStartPosition = adapter.findWeekStart(selectedWeek);

            if (snapTo) {
                smoothScrollToPosition(weekStartPosition);
            }
        }
    }

    public LocalDate getSelectedDay() {
        return selectedDay;
    }

    /*
     ************************ Handle clicks on the date cells. *************************
     */

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        final View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            final int pos = rv.getChildAdapterPosition(childView);
            // The tap is turned into window coordinates by adding the list's window offset, so it
            // can be compared with the day cells' global visible rects.
            final int[] location = new int[2];
            rv.getLocationInWindow(location);
            handleDayTap(childView, pos, e.getX() + location[0], e.getY() + location[1]);
            // Returning true claims the gesture; onTouchEvent below receives the rest and ignores
            // it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}


    public void handleDayTap(View view, int dataIndex, float tapX, float tapY) {
        final ViewGroup demoView = (ViewGroup) view.findViewById(R.id.calendar_weekcontainer);
        final Rect rect = new Rect();
        final int childCount = demoView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View dayView = demoView.getChildAt(i);
            dayView.getGlobalVisibleRect(rect);

            // The row is already known, so only x is tested. The first cell whose horizontal span
            // holds the tap wins, and index i picks the matching day from week.days.
            if (tapX >= rect.left && tapX <= rect.right) {
                final CalendarAdapter.CalendarWeek week = adapter.getWeek(dataIndex);
                // Scrolls to the week only when the week reports that it does not contain the
                // tapped date; otherwise the selection changes in place.
                selectDay(week.days[i], !week.containsDate(week.days[i]));

                if (dayClickListener != null) {
                    dayClickListener.onDaySelected(week.days[i]);
                }

                break;
            }
        }
    }

    public void setDayClickListener(DayClickListener listener) {
        this.dayClickListener = listener;
    }
}
