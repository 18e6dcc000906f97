/*
 * Draws count circles in one row, filling the one at highlightedIndex and outlining the rest with
 * the given stroke width. An index outside 0 to count - 1 leaves every circle outlined.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DotIndicatorDrawable extends Drawable {
	private final int count;
	private final int highlightedIndex;
	private final Paint normalPaint;
	private final Paint highlightPaint;
	
	
	public DotIndicatorDrawable(int count, final int highlightedIndex, final int color, int strokeWidth) {
		this.count = count;
		this.highlightedIndex = highlightedIndex;
		
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setColor(color);
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setStrokeWidth(strokeWidth);
		
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setColor(color);
		highlightPaint.setStyle(Paint.Style.FILL);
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
		// Sizes come from the canvas, not the bounds: each dot's diameter is the canvas height and
		// the gap is two thirds of the radius. A canvas 30 high and 200 wide with 3 dots gives
		// radius 15, gap 10, offset (200 - 120) / 2 = 40, and centers at 55, 95 and 135.
		final int height = canvas.getHeight();
		final int radius = height / 2;
		final int diff = 2 * radius / 3;
		final int narrowWidth = (canvas.getWidth() - count * (height + diff)) / 2;

		int x = narrowWidth + radius;
		for (int i = 0; i < count; i++) {
			if (i == highlightedIndex) {
				canvas.drawCircle(x, radius, radius, highlightPaint);
			} else {
				canvas.drawCircle(x, radius, radius, normalPaint);
			}
			x += height + diff;
		}
	}

}
