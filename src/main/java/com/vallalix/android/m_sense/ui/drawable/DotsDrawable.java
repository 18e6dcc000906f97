package com.vallalix.android.m_sense.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Shows an amount, such as the pills of an intake, as a row of dots: one filled dot per whole
 * unit and a partly filled dot for the rest, on dots of the background colour.
 */
public class DotsDrawable extends Drawable {
	private final double value;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF dot = new RectF();

	public DotsDrawable(Double value, int color, int bgColor) {
		// A null value counts as 0, which still draws one empty dot.
		this.value = value == null ? 0 : value;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(bgColor);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// There is at least one dot. A value of 2.3 gives 3 dots, and 0 or below gives 1.
		int count = Math.max(1, (int) Math.ceil(value));
		// Each dot takes its diameter plus a third of it as gap. A 120 px width with 3 dots gives
		// min(height, 30).
		float diameter = Math.min(bounds.height(), bounds.width() / (count * 4f / 3f));
		float gap = diameter / 3;
		// The row is centred. Its width is count diameters plus count - 1 gaps, e.g. 3 × 30 + 2 ×
		// 10 = 110 px.
		float x = bounds.exactCenterX() - (count * diameter + (count - 1) * gap) / 2;
		float top = bounds.exactCenterY() - diameter / 2;
		for (int i = 0; i < count; i++) {
			dot.set(x, top, x + diameter, top + diameter);
			canvas.drawOval(dot, backgroundPaint);
			// For 2.3 the dots get 1, 1 and 0.3 (a 108° slice). A value at or below a dot's index
			// leaves it empty.
			double filled = Math.min(1, value - i);
			if (filled > 0) {
				// The part of a unit fills the dot clockwise from the top.
				canvas.drawArc(dot, 270, (float) (360 * filled), true, fillPaint);
			}
			x += diameter + gap;
		}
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
		return PixelFormat.TRANSLUCENT;
	}
}
