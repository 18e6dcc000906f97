package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.vallalix.android.msense.R;

/**
 * Draws the factor's mean as a dashed line across the chart.
 */
public class MeanLineDrawable extends AbstractGraphDrawable {
	/**
	 * Height of the mean within the axis range, from 0 at the minimum to 1 at the maximum; NaN
	 * when there is no mean.
	 */
	private float meanFraction = Float.NaN;

	public MeanLineDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding);
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(dpToPx(1));
		line.setColor(ContextCompat.getColor(context, R.color.L_gray_150));
		line.setPathEffect(new DashPathEffect(new float[] { dpToPx(4), dpToPx(4) }, 0));
		setPaint(PaintType.LINE, line);
	}

	public void updateMeanY(float mean, float min, float max) {
		// For example, a mean of 5 between 0 and 10 gives 0.5. When min equals max the result is
		// NaN or infinite, and draw skips the line.
		meanFraction = (mean - min) / (max - min);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!Float.isNaN(meanFraction) && !Float.isInfinite(meanFraction)) {
			// y grows downwards, so a fraction of 1 lands at the top of the content and 0 at its
			// bottom.
			float y = getLeftPadding() + getContentHeight() * (1 - meanFraction);
			canvas.drawLine(getFirstDayX(), y, getLastDayX(), y, getPaint(PaintType.LINE));
		}
	}
}
