/*
 * A bar graph drawable that adds a small "min" label 10 dp below each drawn value, unless the
 * value equals minValue.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class MinLineGraphDrawable extends BarGraphDrawable {
    /**
     * Field initializers run after the superclass constructor, so this copy sees the text paint
     * that constructor set up.
     */
    Paint minLabelPaint = new Paint(getPaint(PaintType.TEXT));

    public MinLineGraphDrawable(Context context, int startOffset, int leftPadding, int bottomPadding,
			Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding, typeface);

        minLabelPaint.setTextSize(dpToPx(10));

    }

    @Override
    public void drawValue (Canvas c, float value, float x, float y, Paint paint) {
        super.drawValue(c, value, x, y, paint);

        // label the value with "min" unless it equals the minimum
        if (value != minValue) {
            minLabelPaint.setTextSize(dpToPx(10));
            c.drawText("min", x, dpToPx(10) + y, minLabelPaint);
        }
    }
}
