/*
 * Draws the row of dates under the chart from a single end date: setDate stores it, and draw does
 * nothing until it has been set. Each day index counts back from that date, so the last index
 * shows the stored date itself. Days that isFuture reports get the TEXT_FUTURE paint, and the
 * selected day gets a filled DOT circle with its number in WHITE_LINE.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

/**
 * The date bar under the chart: the day of the month of each day, the selected one on a dot.
 */
public class DateDrawable extends AbstractGraphDrawable {
	/**
	 * The date FactorChart passes, which belongs to the last day shown (see computeValues there).
	 */
	private LocalDate lastDate;
	private final Rect textBounds = new Rect();

	public DateDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_small));
		text.setTypeface(typeface);
		text.setTextAlign(Paint.Align.CENTER);
		setPaint(PaintType.TEXT, text);
		setPaint(PaintType.TEXT_FUTURE, new Paint(text));
		// All three text paints are copies of one paint, so every label shares its size, typeface
		// and centred alignment.
		setPaint(PaintType.WHITE_LINE, new Paint(text));
		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		dot.setStyle(Paint.Style.FILL);
		setPaint(PaintType.DOT, dot);
	}

	public void setDate(LocalDate date) {
		lastDate = date;
	}

	@Override
	public void draw(Canvas canvas) {
		if (lastDate == null) {
			return;
		}
		int centerY = getBounds().centerY();
		for (int i = 0; i < getDayCount(); i++) {
			// Index i is dayCount - 1 - i days before lastDate: with 7 days and lastDate on the
			// 10th, index 0 shows 4 and index 6 shows 10.
			String label = String.valueOf(lastDate.minusDays(getDayCount() - 1 - i).getDayOfMonth());
			Paint paint = getPaint(isFuture(i) ? PaintType.TEXT_FUTURE : PaintType.TEXT);
			paint.getTextBounds(label, 0, label.length(), textBounds);
			if (isSelected(i)) {
				// The circle's radius is half the bar's height, so the dot fills the bar from top
				// to bottom.
				canvas.drawCircle(getDayCenterX(i), centerY, getBounds().height() / 2f, getPaint(PaintType.DOT));
				paint = getPaint(PaintType.WHITE_LINE);
			}
			// The baseline sits half the measured text height below the centre, which centres the
			// digits vertically. The measurement is taken before the paint swap, which gives the
			// same result because the paints share size and typeface.
			canvas.drawText(label, getDayCenterX(i), centerY + textBounds.height() / 2f, paint);
		}
	}
}
