package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Displays yes/no factor data as bars with an outline in the factor colour.
 */
public class OutlineBarDrawable extends LineGraphDrawable {

	public OutlineBarDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding, typeface);
	}

	/**
	 * Bars run from each point's height to the bottom line. Days after the selected one use the
	 * faded paints.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Each bar is inset by 10% of a day's width on each side, like BarDrawable's bars.
		int barPadding = Math.round((getDayEndX(0) - getDayStartX(0)) / 10f);
		float scale = getScale();
		for (int i = 0; i < getDayCount(); i++) {
			if (!unsetFlags[i]) {
				int top = getPointY(scale, i);
				boolean faded = isAfterSelected(i);
				Paint fill = getPaint(isSelected(i) ? PaintType.DOT : faded ? PaintType.AREA_FUTURE : PaintType.AREA);
				Paint outline = getPaint(faded ? PaintType.LINE_FUTURE : PaintType.LINE);
				// The same rectangle is drawn twice, first filled and then with the line paint, so
				// the outline lies over the fill.
				canvas.drawRect(getDayStartX(i) + barPadding, top, getDayEndX(i) - barPadding, getBottomY(), fill);
				canvas.drawRect(getDayStartX(i) + barPadding, top, getDayEndX(i) - barPadding, getBottomY(), outline);
			}
		}
		drawValueLabels(canvas);
	}
}
