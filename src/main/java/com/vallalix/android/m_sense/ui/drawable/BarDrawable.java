/*
 * Draws a filled bar for each set day, from the day's value down to the graph bottom, followed by
 * the value labels, reusing the line graph's geometry with its LINE paint replaced by a fill
 * paint.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.msense.R;

public class BarDrawable extends LineGraphDrawable {

	private static final String CLASS_NAME = BarDrawable.class.getSimpleName();

	public BarDrawable(Context context, int dayCount, int todayAverageDay, int thisDay, Typeface typeface) {
		super(context, dayCount, todayAverageDay, thisDay, typeface);
		Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setStrokeJoin(Paint.Join.ROUND);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(ContextCompat.getColor(context, R.color.grass));
		setPaint(PaintType.LINE, barPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		drawBars(canvas);
		drawValueLabels(canvas);
	}

	private void drawBars(Canvas canvas) {
		// Each side of a bar is inset by 10% of the first day's width, so a 50 px day gives 5 px.
		int barPadding = Math.round(10f * (getDayEndX(0) - getDayStartX(0)) / 100f);
		float scale = getScale();
		for (int i = 0; i < getDayCount(); i++) {
			if (!unsetFlags[i]) {
				// The animated current values are drawn once isReady reports true, and the target
				// values before that.
				int valueY = valueToY(isReady() ? currentValues[i] : targetValues[i], scale);
				canvas.drawRect(
					getDayStartX(i) + barPadding,
					valueY + getLeftPadding(),
					getDayEndX(i) - barPadding,
					getBottomY(),
					getPaint(PaintType.LINE));
			}
		}
	}

	@Override
	public void setValues(float[] values, float min, float max, int dayTotal, String hour) {
		super.setValues(values, min, max, dayTotal, hour);
		// After the base class stores the values, the bar colour is passed through
		// ColorUtils.withAlpha with a factor of 0.5.
		getPaint(PaintType.LINE).setColor(ColorUtils.withAlpha(
			getPaint(PaintType.LINE).getColor(), 0.5));
	}
}
