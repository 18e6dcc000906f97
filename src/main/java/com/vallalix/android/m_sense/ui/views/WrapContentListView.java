/*
 * Sets a list view's height to cover all of its rows, recomputed while drawing whenever the item
 * count changes.
 */
package com.vallalix.android.m_sense.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class WrapContentListView extends ListView {
    private int lastCount = 0;
    private ViewGroup.LayoutParams params;

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resize the list to fit all rows whenever the item count changes.
        if (getCount() != lastCount && (getCount() == 0 || getChildCount() > 0)) {
            // Every row is taken to be as tall as the first visible child plus one pixel, so 5
            // items of 40 px give a height of 205 px. An empty list shrinks to 0, while a
            // non-empty one waits until a child exists.
            int itemsLength = getCount() == 0 ? 0 : getChildAt(0).getHeight() + 1;
            lastCount = getCount();
            params = getLayoutParams();
            params.height = itemsLength * getCount();
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
