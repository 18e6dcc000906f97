package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vallalix.android.msense.R;

/**
 * Displays the factor data as a line graph.
 * 
 */
public class LineGraphDrawable extends AnimatedGraphDrawable {
	private static final String TAG8 = LineGraphDrawable.class.getSimpleName();
	/**
	 * Cached levels for the factor values at the beginning of an animation.
	 * Length equals dayCount.
	 */
	protected float[] startValues;
	/**
	 * Cached levels for the factor values at the end of an animation. Length
	 * equals dayCount.
	 */
	protected float[] targetValues;
	/**
	 * Cached levels for the factor values. Updated each frame of an animation.
	 * Length equals dayCount.
	 */
	protected float[] currentValues;
	/**
	 * Cached flags to indicate which value is unset. Length equals dayCount.
	 */
	protected boolean[] unsetFlags;
	/**
	 * Maximum value of axis.
	 */
	public float maxValue;
	/**
	 * Minimum value of axis.
	 */
	public float minValue;
	/**
	 * Cached string representing an unset (=missing) value.
	 */
	private String valueText;
	/**
	 * Drawable level animation.
	 */
	protected Animation levelAnimation = new Animation() {
		// Maps animation progress 0..1 onto drawable levels 0..100, and onLevelChange turns those
		// levels into interpolated values.
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			setLevel((int) (interpolatedTime * 100));
		}
	};
	/**
	 * Radius of the dots used to denote the selected entry.
	 */
	private int dotRadius = dpToPx(7);
	/**
	 * Radius of the circle behind the text indicating an unset entry.
	 */
	protected int valueRadius = dpToPx(15);
	private final int smallDotRadius = dpToPx(3);
	
    /**
     * Path used to store temporary lines.
     */
    Path path;
    /**
     * Rect used to store temporary text bounds.
     */
    Rect textBounds;

	public LineGraphDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding);

		// init lines
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeJoin(Paint.Join.ROUND);
		line.setStrokeCap(Paint.Cap.ROUND);
		line.setStrokeWidth(smallDotRadius);
		setPaint(PaintType.LINE, line);
		setPaint(PaintType.LINE_FUTURE, new Paint(line));

		// init areas and dots
		Paint area = new Paint(Paint.ANTI_ALIAS_FLAG);
		area.setStyle(Paint.Style.FILL);
		setPaint(PaintType.AREA, area);
		setPaint(PaintType.DOT, new Paint(area));
		setPaint(PaintType.DOT_FUTURE, new Paint(area));
		setPaint(PaintType.AREA_FUTURE, new Paint(area));

		// init value text (unset entries)
		Paint unsetText = new Paint(Paint.ANTI_ALIAS_FLAG);
		unsetText.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_large));
		unsetText.setColor(ContextCompat.getColor(context, R.color.E_gray_179));
		unsetText.setTypeface(typeface);
		unsetText.setTextAlign(Paint.Align.CENTER);
		setPaint(PaintType.VALUE_UNSET_TEXT, unsetText);
		setPaint(PaintType.VALUE_UNSET_TEXT_FUTURE, new Paint(unsetText));
		path = new Path();
		textBounds = new Rect();
	}

	@Override
	public Animation createAnimation() {
		return levelAnimation;
	}

	@Override
	public void draw(Canvas canvas) {
		// draw lines, dots and value texts
		drawLines(canvas);
		drawValueLabels(canvas);
	}

	/**
	 * Draws the line graph on top of the filled area.
	 * 
	 * @param canvas
	 *            a canvas to draw on.
	 */
	protected void drawLines(Canvas canvas) {
		path.reset();
		float scale = getScale();
		for (int i = 0; i < getDayCount(); i++) {
			int centerX = getDayCenterX(i);
			int centerY = getPointY(scale, i);
			if (unsetFlags[i]) {
				// current entry has no data, so close and draw path so far
				if (!path.isEmpty()) {
					if (i > getSelectedIndex()) {
						canvas.drawPath(path, getPaint(PaintType.LINE_FUTURE));
					} else {
						canvas.drawPath(path, getPaint(PaintType.LINE));
					}
					path.reset();
				}
			} else {
				if (isSelected(i)) {
					// current date is selected, so indicate with a dot
					canvas.drawCircle(centerX, centerY, dotRadius, getPaint(PaintType.DOT));
					if (!path.isEmpty()) {
						// close and draw path so far
						path.lineTo(centerX, centerY);
						canvas.drawPath(path, getPaint(PaintType.LINE));
						path.reset();
					}
				}
				if (path.isEmpty()) {
					path.moveTo(centerX, centerY);
					// path has just started, so draw dot to indicate that this
					// is not a single point
					if ((!isFirst(i) && !isLast(i) && (unsetFlags[i - 1] && unsetFlags[i + 1])) ||
					// if first, check second, if ... the last
							(isFirst(i) && unsetFlags[i + 1]) || (isLast(i) && unsetFlags[i - 1])) {
						if (i > getSelectedIndex()) {
							canvas.drawCircle(centerX, centerY, smallDotRadius, getPaint(PaintType.DOT_FUTURE));
						} else {
							canvas.drawCircle(centerX, centerY, smallDotRadius, getPaint(PaintType.DOT));
						}
					}
				} else {
					path.lineTo(centerX, centerY);
				}
				if (isLast(i)) {
					if (!path.isEmpty()) {
						// path completed, so draw path so far
						if (i > getSelectedIndex()) {
							canvas.drawPath(path, getPaint(PaintType.LINE_FUTURE));
						} else {
							canvas.drawPath(path, getPaint(PaintType.LINE));
						}
					}
				}
			}
		}
	}
	
	protected int getPointY(float scale, int i) {
		// Before the drawable is ready, the target values are drawn directly. The left padding is
		// used here as the top offset of the content.
		return valueToY(isReady() ? currentValues[i] : targetValues[i], scale) + getLeftPadding();
	}

	/**
	 * Draws value labels to indicate unset entries.
	 * 
	 * @param canvas
	 *            a canvas to draw on.
	 */
	protected void drawValueLabels(Canvas canvas) {
		for (int i = 0; i < getDayCount(); i++) {
			if (unsetFlags[i] && !isFuture(i)) {
				// current entry has no data
				int centerX = getDayCenterX(i);
				int centerY = getLeftPadding() + getContentHeight() / 2;

				// Used for text layout
				getPaint(PaintType.VALUE_UNSET_TEXT).getTextBounds(valueText, 0, valueText.length(), textBounds);
				
				// The first day is always drawn with the future paints, just like days after the
				// selection.
				if (isAfterSelected(i) || i == 0) {
					canvas.drawCircle(centerX, centerY, valueRadius, getPaint(PaintType.AREA_FUTURE));
					canvas.drawText(valueText, centerX, centerY + textBounds.height() / 2, getPaint(PaintType.VALUE_UNSET_TEXT_FUTURE));
				} else {
					canvas.drawCircle(centerX, centerY, valueRadius, getPaint(PaintType.AREA));
					canvas.drawText(valueText, centerX, centerY + textBounds.height() / 2, getPaint(PaintType.VALUE_UNSET_TEXT));
				}
				
			}
		}
	}

	public float getScale() {
		// If maxValue equals minValue this divides by zero, and the scale is infinite or NaN.
		return getContentHeight() / (maxValue - minValue);
	}

	/**
	 * Computes the y coordinate for a given value.
	 * 
	 * @param value
	 *            a value from minValue to maxValue.
	 * @param scale
	 *            the y axis scale, see {@link #getScale()}.
	 * @return the view y coordinate for the value.
	 */
	public int valueToY(float value, float scale) {
		// Values are measured upward from the bottom of the content area. minValue maps to
		// getContentHeight() and maxValue maps to 0.
		return getContentHeight() - (int) ((value - minValue) * scale);
	}

	@Override
	public void setValues(float values[], float minValue, float maxValue, int color, String unsetText) {
		getPaint(PaintType.LINE).setColor(color);
		valueText = unsetText;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// values must hold at least getDayCount() entries. Only the LINE paint takes the colour,
		// and other paints keep their earlier colours.
		for (int i = 0; i < getDayCount(); i++) {
			if (Float.isNaN(values[i])) {
				unsetFlags[i] = true;
			} else {
				unsetFlags[i] = false;
			}
			targetValues[i] = values[i];
			if (isReady()) {
				startValues[i] = currentValues[i];
			} else {
				currentValues[i] = targetValues[i];
			}
		}
	}

	public String getValueText() {
		return valueText;
	}

	@Override
	public void setDayCount(int dayCount) {
		super.setDayCount(dayCount);
		startValues = new float[dayCount];
		targetValues = new float[dayCount];
		currentValues = new float[dayCount];
		unsetFlags = new boolean[dayCount];
	}
	
	@Override
	protected boolean onLevelChange(int level) {
		for (int i = 0; i < getDayCount(); i++) {
			if (level < 100) {
				// The cast to int truncates the intermediate values toward zero, so fractional
				// chart values step during the animation. The level 100 case restores the exact
				// targets.
				currentValues[i] = (int) (startValues[i] + (targetValues[i] - startValues[i]) * (level / 100f));
			} else if (level == 100) {
				currentValues[i] = targetValues[i];
			}
		}
		invalidateSelf();
		return true;
	}
}
