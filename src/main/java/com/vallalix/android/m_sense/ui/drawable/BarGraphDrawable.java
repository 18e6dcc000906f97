package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.vallalix.android.msense.R;

/**
 * Displays the factor data as bars with their values written above them, for factors that count
 * or add up over a day.
 */
public class BarGraphDrawable extends LineGraphDrawable {
	/**
	 * Space between the top of a bar and its value.
	 */
	private final int valuePadding = dpToPx(4);

	/**
	 * The text paints are centred so each value sits over the middle of its bar. The future paint
	 * is a copy so it can take its own colour.
	 */
	public BarGraphDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding, typeface);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_small));
		text.setTypeface(typeface);
		text.setTextAlign(Paint.Align.CENTER);
		setPaint(PaintType.TEXT, text);
		setPaint(PaintType.TEXT_FUTURE, new Paint(text));
	}

	/**
	 * Each bar runs from its point's height down to the bottom line. With a day 50 px wide, each
	 * bar is inset 5 px per side and so is 40 px wide.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Each bar is inset by 10% of a day's width on each side, like BarDrawable's bars.
		int barPadding = Math.round((getDayEndX(0) - getDayStartX(0)) / 10f);
		float scale = getScale();
		for (int i = 0; i < getDayCount(); i++) {
			if (!unsetFlags[i]) {
				int top = getPointY(scale, i);
				// The selected day is drawn in the full colour, the days after it faded.
				Paint barPaint = getPaint(isSelected(i) ? PaintType.DOT : isAfterSelected(i) ? PaintType.AREA_FUTURE : PaintType.AREA);
				canvas.drawRect(getDayStartX(i) + barPadding, top, getDayEndX(i) - barPadding, getBottomY(), barPaint);
				// Until isReady, the written number is the target value, not the current one.
				drawValue(canvas, isReady() ? currentValues[i] : targetValues[i], getDayCenterX(i), top - valuePadding,
						getPaint(isAfterSelected(i) ? PaintType.TEXT_FUTURE : PaintType.TEXT));
			}
		}
		// The value labels come after the bars so they lie on top of them.
		drawValueLabels(canvas);
	}

	/**
	 * Writes a bar's value, rounded to a whole number, with its baseline at y.
	 */
	public void drawValue(Canvas c, float value, float x, float y, Paint paint) {
		// Math.round rounds halves up: 2.5 is written as 3, -2.5 as -2.
		c.drawText(String.valueOf(Math.round(value)), x, y, paint);
	}
}
