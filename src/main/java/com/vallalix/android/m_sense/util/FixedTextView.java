/*
 * A text view that measures itself once and then reports that same size on later layout passes. A
 * boolean style attribute read from XML decides whether changing to different text clears the
 * flag, so that the next pass measures again. Without that attribute, the first size is kept for
 * the life of the view.
 */
package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppResources;

public class FixedTextView extends TextView
{
    private boolean measured = false;
    private boolean fixed = false;

    public FixedTextView(Context context)
    {
        super(context);
    }

    public FixedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.FixedTextView, 0, 0);
        try {
            // Index 0 is the first entry of the styleable array; an absent attribute reads as
            // false.
            fixed = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        if (!getText().equals(text)) {
            if (fixed) {
                measured = false;
            }
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!measured) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measured = true;
        } else {
            // Repeats the previous width and height and ignores the new measure specs, which still
            // meets the rule that onMeasure must call setMeasuredDimension.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
