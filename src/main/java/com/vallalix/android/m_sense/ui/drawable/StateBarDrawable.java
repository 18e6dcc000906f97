package com.vallalix.android.m_sense.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.vallalix.android.m_sense.data.model.FactorQty;

import org.joda.time.DateTime;

import java.util.List;

/**
 * Background of a day in the calendar and in the day wheel: the day's number on a field whose
 * colours follow the day's state, with a bar along the bottom for the day's headaches. The state
 * comes in as the drawable's level, a set of bits.
 */
public class StateBarDrawable extends Drawable implements IntCallback {
	// Level bits; a day before today (0x8) is drawn like any other past day.
	private static final int LEVEL_MISSING_FACTOR = 0x1;
	/**
	 * Today's number is only set in the regular typeface; the field keeps the colours of its other
	 * bits.
	 */
	private static final int LEVEL_TODAY = 0x2;
	private static final int LEVEL_AFTER_TODAY = 0x4;
	private static final int LEVEL_HAS_ENTRIES = 0x10;
	private static final int LEVEL_SELECTED = 0x20;
	private static final int LEVEL_OUTSIDE_WEEK = 0x80;

	private final Typeface regular;
	private final Typeface light;
	private final int selectedColor;
	private final int selectedTextColor;
	private final int futureColor;
	private final int missingColor;
	private final int missingTextColor;
	private final int textColor;
	private final int attackColor;
	private final int attackDayColor;
	private final int backgroundColor;
	private final int attackTrackColor;
	private final int outsideTextColor;
	private final int futureTextColor;

	/**
	 * One paint serves every fill; its colour is set before each rectangle.
	 */
	private final Paint fillPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	/**
	 * Height of the headache bar: 4 dp, i.e. 8 px at density 2.
	 */
	private final float barHeight;

	/**
	 * Empty by default, which draws no number.
	 */
	private String text = "";
	/** Begin and end of each headache as fractions of the day, two values per headache. */
	private float[] intervals = new float[0];
	private int overlayColor;

	/**
	 * textSize is in pixels; density only scales the bar height.
	 */
	public StateBarDrawable(float density, Typeface regular, Typeface light, int textSize,
			int selectedColor, int selectedTextColor, int futureColor, int missingColor,
			int missingTextColor, int textColor, int attackColor, int attackDayColor,
			int backgroundColor, int attackTrackColor, int outsideTextColor, int futureTextColor) {
		this.regular = regular;
		this.light = light;
		this.selectedColor = selectedColor;
		this.selectedTextColor = selectedTextColor;
		this.futureColor = futureColor;
		this.missingColor = missingColor;
		this.missingTextColor = missingTextColor;
		this.textColor = textColor;
		this.attackColor = attackColor;
		this.attackDayColor = attackDayColor;
		this.backgroundColor = backgroundColor;
		this.attackTrackColor = attackTrackColor;
		this.outsideTextColor = outsideTextColor;
		this.futureTextColor = futureTextColor;
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		barHeight = 4 * density;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The headaches of the day that starts at dayStart; the parts outside that day are left out.
	 */
	public void setIntervals(DateTime dayStart, List<FactorQty> entries) {
		// The day's length is taken from the next day's start, so a day with a clock change counts
		// 23 or 25 hours.
		long start = dayStart.getMillis();
		long length = dayStart.plusDays(1).getMillis() - start;
		// Two slots per entry. An empty list gives an empty array, which draws the plain
		// attack-day bar.
		intervals = new float[entries.size() * 2];
		int i = 0;
		for (FactorQty entry : entries) {
			// An entry without an end is taken as a single point at its begin.
			long end = entry.getEnd() == null ? entry.getBegin().getMillis() : entry.getEnd().getMillis();
			// Fractions are clamped to 0..1, so a headache begun the day before starts at 0. In a
			// 24-hour day, a 6:00 begin gives 0.25.
			intervals[i++] = Math.max(0f, Math.min(1f, (entry.getBegin().getMillis() - start) / (float) length));
			intervals[i++] = Math.max(0f, Math.min(1f, (end - start) / (float) length));
		}
	}

	/**
	 * The overlay colour is drawn over the whole day; a transparent colour leaves it as it is.
	 */
	@Override
	public void onValueChanged(int value) {
		// The colour is only stored; it shows on the next draw.
		overlayColor = value;
	}

	@Override
	protected boolean onLevelChange(int level) {
		// Any level change redraws the day; true reports that its look changed.
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// A hidden day draws nothing, not even its background.
		if (!isVisible()) {
			return;
		}
		Rect bounds = getBounds();
		int level = getLevel();
		boolean selected = (level & LEVEL_SELECTED) != 0;

		int fill;
		int color;
		// The order of these checks is their precedence. Selected beats outside week, which beats
		// future, which beats missing factor. So missing-factor colours only show on days up to
		// today.
		if (selected) {
			fill = selectedColor;
			color = selectedTextColor;
		} else if ((level & LEVEL_OUTSIDE_WEEK) != 0) {
			fill = backgroundColor;
			color = outsideTextColor;
		} else if ((level & LEVEL_AFTER_TODAY) != 0) {
			fill = futureColor;
			color = futureTextColor;
		} else if ((level & LEVEL_MISSING_FACTOR) != 0) {
			fill = missingColor;
			color = missingTextColor;
		} else {
			fill = backgroundColor;
			color = textColor;
		}
		fillPaint.setColor(fill);
		canvas.drawRect(bounds, fillPaint);

		// The outside days of a week row belong to another month, so their headaches are not shown.
		if ((level & LEVEL_HAS_ENTRIES) != 0 && (level & LEVEL_OUTSIDE_WEEK) == 0) {
			float top = bounds.bottom - barHeight;
			// A day flagged with entries but given no intervals shows the whole bar in the
			// attack-day colour.
			if (intervals.length == 0) {
				fillPaint.setColor(attackDayColor);
				canvas.drawRect(bounds.left, top, bounds.right, bounds.bottom, fillPaint);
			} else {
				// The full track is drawn first, then each headache in the attack colour on top of
				// it.
				fillPaint.setColor(attackTrackColor);
				canvas.drawRect(bounds.left, top, bounds.right, bounds.bottom, fillPaint);
				fillPaint.setColor(attackColor);
				for (int i = 0; i < intervals.length; i += 2) {
					float left = bounds.left + intervals[i] * bounds.width();
					// A headache is at least barHeight wide, so one without length still shows. At
					// 0.5 of a 100 px day with a 4 px bar, it spans 50 to 54.
					float right = Math.max(left + barHeight, bounds.left + intervals[i + 1] * bounds.width());
					canvas.drawRect(left, top, right, bounds.bottom, fillPaint);
				}
			}
		}

		textPaint.setColor(color);
		// Today and the selected day are set in the regular typeface, all other days in the light
		// one.
		textPaint.setTypeface((level & LEVEL_TODAY) != 0 || selected ? regular : light);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() + textBounds.height() / 2f, textPaint);

		// A value of 0 skips the overlay. Any other colour goes over everything, the number
		// included.
		if (overlayColor != 0) {
			fillPaint.setColor(overlayColor);
			canvas.drawRect(bounds, fillPaint);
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
		// The first step of draw fills the whole bounds.
		return PixelFormat.OPAQUE;
	}
}
