/*
 * Draws a horizontal bar split at a fraction of its width, the left part in the yes color and the
 * right in the no color. NaN fills the whole bar with the unset color, and an exact zero fills it
 * with the zero color, which the three-argument constructor sets to the no color. A fraction never
 * set is 0, so it shows as zero.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.vallalix.android.m_sense.data.model.factors.presets.RangeFactor;

public class FractionBarDrawable extends Drawable {
	private float fraction;
	private int width;
	private int height;
	private Paint rightPaint;
	private Paint leftPaint = new Paint();
	private Paint zeroPaint;
	private Paint unsetPaint;
	
	public FractionBarDrawable(int yesColor, int noColor, int unsetColor) {
		this(yesColor, noColor, unsetColor, noColor);
	}
	
	public FractionBarDrawable(int yesColor, int noColor, int unsetColor, int zeroColor) {
		leftPaint.setStyle(Paint.Style.FILL);
		leftPaint.setColor(yesColor);
		rightPaint = new Paint();
		rightPaint.setStyle(Paint.Style.FILL);
		rightPaint.setColor(noColor);
		unsetPaint = new Paint();
		unsetPaint.setStyle(Paint.Style.FILL);
		unsetPaint.setColor(unsetColor);
		zeroPaint = new Paint();
		zeroPaint.setStyle(Paint.Style.FILL);
		zeroPaint.setColor(zeroColor);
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
		width = getBounds().width();
		height = getBounds().height();
		if (Float.isNaN(fraction)) {
			canvas.drawRect(0, 0, width, height, unsetPaint);
		} else {
			if (fraction == 0) {
				canvas.drawRect(0, 0, width, height, zeroPaint);
			} else {
				canvas.drawRect(0, 0, (int) (fraction * width), height, leftPaint);
				canvas.drawRect((int) (fraction * width), 0, width, height, rightPaint);
			}
		}
	}

	public void setFraction(float fraction) {
		// The input is divided by the span between RangeFactor.scaleMax and scaleMin, without
		// subtracting scaleMin. If that span were 10, an input of 4 would give 0.4, and a bar 200
		// wide would split at 80. NaN stays NaN.
		this.fraction = (float) (fraction / (RangeFactor.scaleMax - RangeFactor.scaleMin));
		invalidateSelf();
	}

}
