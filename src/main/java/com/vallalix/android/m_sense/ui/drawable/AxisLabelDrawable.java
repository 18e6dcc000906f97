/*
 * Draws a row of evenly spaced numeric axis labels from minValue upward in increments of step,
 * sized to the drawable's bounds. The label slots span the bounds' width less padding on both
 * sides, and each label is centered on its slot.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class AxisLabelDrawable extends Drawable {
	private static final String TAG = AxisLabelDrawable.class.getSimpleName();
	private final double minValue;
	private final double maxValue;
	private final double step;
	private final int padding;
	private final Typeface typeface;
	private final Paint textPaint;
	private Rect textBounds;

	public AxisLabelDrawable(double minValue, double maxValue, double step, int padding, Typeface typeface, int color) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		this.padding = padding;
		this.typeface = typeface;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(color);
		textPaint.setTypeface(this.typeface);
		textBounds = new Rect();
	}

	@Override
	public void setAlpha(int alpha) {
		// not implemented
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// not implemented
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void draw(Canvas canvas) {
		// Text height equals the bounds height, and the baseline sits at 70 percent of it, so the
		// bounds height alone sets the label size.
		int w = getBounds().width();
		int h = getBounds().height();

		textPaint.setTextSize(h);
		// The count truncates toward zero. For example, min 0, max 10 and step 5 give 3 labels; a
		// width of 220 with padding 10 gives an interval of 200 / 2 = 100, so the centers fall at
		// 10, 110 and 210.
		int labelCount = (int) ((maxValue - minValue) / step) + 1;
		double interval = (w - padding * 2) * 1.d / (labelCount - 1);
		float baseline = h * 0.7F;
		for (int i = 0; i < labelCount; i++) {
			int x = (int) Math.round(i * interval);
			String label = String.valueOf(Math.round(minValue + i * step));
			textPaint.getTextBounds(label, 0, label.length(), textBounds);
			canvas.drawText(label, x - textBounds.width() / 2 + padding, baseline, textPaint);
		}
	}

}
