/*
 * Lets callers freeze page swiping: after setPageLock(true), both touch methods return false
 * without passing the event on to ViewPager, so drags neither start nor continue, and
 * setPageLock(false) restores normal paging.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A swipe lock ViewPager that allows custom locking functionality
 */
public class SwipeLockViewPager extends ViewPager {

    private boolean pageLocked = false;

    public SwipeLockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !pageLocked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !pageLocked && super.onInterceptTouchEvent(ev);
    }

    public void setPageLock(boolean lock) {
        this.pageLocked = lock;
    }
}
