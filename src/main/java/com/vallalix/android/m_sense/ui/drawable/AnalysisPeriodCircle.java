/*
 * Draws a ring of day segments around a wider day-0 segment at the top, with one wide outlier
 * segment at the bottom, and stacks a dot per counted item outward from each segment, switching to
 * a bar with a numbered marker when the dots would not fit. Constructors apply styled attributes
 * before initPaints, which fixes the degrees per segment and builds the segments, so attribute
 * values must already be set when it runs. onLayout derives the centre, radius, row limit and dot
 * positions that onDraw uses. setData rebuilds the segments to clear their counts, adds each day's
 * count and requests a redraw.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;
import com.vallalix.android.m_sense.util.FontManager;

import io.sweers.barber.Barber;

import java.util.HashMap;
import java.util.Map;

public class AnalysisPeriodCircle extends View {

	/**
	 * Days -daysBefore..daysAfter each get one segment; zeroSpan and outlierSpan are the widths of
	 * the day-0 and outlier segments, counted in ordinary segment widths.
	 */
	protected int daysBefore = 12;
	protected int daysAfter = 12;
	protected int zeroSpan = 4;
	protected int outlierSpan = 4;
	protected int zeroStroke = 40;
	protected int segmentStroke = 20;
	protected int outlierStroke = 10;
	protected int zeroColor = Color.WHITE;
	protected int segmentColor = Color.LTGRAY;
	protected int outlierColor = Color.LTGRAY;
	protected int zeroInset = 1;
	protected int segmentInset = 1;
	protected int outlierInset = 20;
	protected int dotSize = 10;
	protected int dotSpacing = 3;
	protected int legendColor = Color.RED;
	protected int zeroDots = 4;
	protected int segmentDots = 1;
	protected int outlierDots = 4;
	protected int markerRadius = 20;
	protected int arrowSize = 10;
	protected int arrowColor = 10;
	protected int titleColor = Color.DKGRAY;
	protected float titleSize = 20f;
	protected int labelColor = Color.LTGRAY;
	protected float labelSize = 10f;

	private Paint basePaint;
	private Paint strokePaint;
	private Paint clearPaint;
	private Paint dotPaint;
	private Paint barPaint;
	private Paint arrowPaint;
	private Paint titlePaint;
	private Paint labelPaint;
	private Paint leftLabelPaint;
	private Paint rightLabelPaint;
	private Paint numberPaint;
	/**
	 * Keyed by day offset, plus the key -1000 for the outlier segment that collects every day
	 * outside the range, so -1000 must lie outside -daysBefore..daysAfter.
	 */
	private Map<Integer, Segment> segments = new HashMap<>();
	private Path arrowPath = new Path();
	private RectF arcBounds = new RectF();
	private Rect textBounds = new Rect();
	private Path textPath = new Path();
	private int paddingTop;
	private int paddingLeft;
	private int contentBottom;
	private int contentRight;
	private int contentHeight;
	private int contentWidth;
	private float degreesPerSegment;
	private int centerX;
	private int centerY;
	private int radius;
	/**
	 * Largest number of dot rows that fit between the ring and the content edge, set in onLayout.
	 */
	private int maxRows;
	/**
	 * Dot x positions, ordered from the centre outward, for the day-0, ordinary and outlier
	 * segments; they are laid out at the top of the ring and reach each segment through canvas
	 * rotation.
	 */
	private int[] dotXsA;
	private int[] dotXsB;
	private int[] dotXsC;
	private String legendText;

	public AnalysisPeriodCircle(Context context) {
		super(context);
		initPaints(context);
	}

	public AnalysisPeriodCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		Barber.style(this, attrs, AppResources.Styleable.AnalysisPeriodCircle);
		initPaints(context);
	}

	public AnalysisPeriodCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Barber.style(this, attrs, AppResources.Styleable.AnalysisPeriodCircle, defStyle);
		initPaints(context);
	}

	private void initPaints(Context context) {
		// With the defaults, 12+12+4+4 = 32 units gives 11.25 degrees per ordinary segment and 45
		// degrees each to the day-0 and outlier segments.
		degreesPerSegment = 360f / (daysAfter + daysBefore + zeroSpan + outlierSpan);

		basePaint = new Paint();
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		clearPaint = new Paint();
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(legendColor);
		barPaint = new Paint(dotPaint);
		barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setStyle(Paint.Style.FILL);
		arrowPaint.setColor(arrowColor);
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setColor(titleColor);
		titlePaint.setTextSize(titleSize);
		titlePaint.setTypeface(FontManager.getRegularTypeface(context));
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(labelSize);
		labelPaint.setTypeface(FontManager.getRegularTypeface(context));
		leftLabelPaint = new Paint(labelPaint);
		leftLabelPaint.setTextAlign(Paint.Align.LEFT);
		rightLabelPaint = new Paint(labelPaint);
		rightLabelPaint.setTextAlign(Paint.Align.RIGHT);

		numberPaint = new Paint(labelPaint);
		numberPaint.setColor(Color.WHITE);
		// The count label is sized from the marker radius, so 20 px gives 24 px text.
		numberPaint.setTextSize(markerRadius * 1.2f);

		rebuildSegments();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// base
		for (Segment segment : segments.values()) {
			canvas.save();
			// Each segment is drawn as if it sat at the top of the ring; rotating by its start
			// angle moves it into place, and restore removes the rotation before the next segment.
			canvas.rotate(segment.getStartAngle(), centerX, centerY);
			strokePaint.setStrokeWidth(segment.getStroke());
			strokePaint.setColor(segment.getColor());
			// The inset is a length along the circumference, converted to degrees and trimmed from
			// both ends, which leaves gaps between neighbouring arcs.
			float arc = arcDegrees(segment.getInset());
			// In Canvas angles 270 degrees is twelve o'clock, so the arc is centred on the top of
			// the rotated canvas.
			drawArc(
					canvas,
					270 - segment.getSweepAngle() / 2 + arc,
					segment.getSweepAngle() - 2 * arc,
					strokePaint
			);
			// Half the stroke width pushes the dots out past the arc's outer edge.
			drawDots(canvas, segment, segment.getStroke() / 2);
			canvas.restore();
		}

		// arrows
		drawArrow(canvas,
				centerX,
				centerY - radius * 6 / 9f
		);

		// label
		drawLabel(canvas, "Periode", titlePaint,
				centerX,
				centerY - radius * 0.45f
		);

		// before arrow
		Segment seg = segments.get(-daysBefore);
		// These are the two edges where the day range meets the outlier segment, 202.5 and 157.5
		// degrees with the defaults, projected onto the ring's outer edge; angles run clockwise
		// from the top and screen y grows downward, hence centerY - ys.
		float height = seg.getStartAngle() - seg.getSweepAngle() / 2;
		float xs = sinScaled(height, radius + segmentStroke / 2);
		float ys = cosScaled(height, radius + segmentStroke / 2);
		seg = segments.get(daysAfter);
		float heights = seg.getStartAngle();
		float heighte = heights + seg.getSweepAngle() / 2;
		float xe = sinScaled(heighte, radius + segmentStroke / 2);
		float ye = cosScaled(heighte, radius + segmentStroke / 2);
		float x3 = centerX + xs;
		// Arrows sit 30 px below those edge points with two text lines under each, aligned so the
		// text runs away from the outlier gap.
		float y3 = centerY - ys + 30;
		drawArrow(canvas, x3, y3);
		drawLabel(canvas, "15 Tage", rightLabelPaint, x3 + arrowSize / 2, y3 + labelSize * 1.4f);
		drawLabel(canvas, "vor Periode", rightLabelPaint, x3 + arrowSize / 2, y3 + labelSize * 2.5f);

		// after arrow
		float x4 = xe + centerX;
		float y4 = centerY - ye + 30;
		drawArrow(canvas, x4, y4);
		drawLabel(canvas, "15 Tage", leftLabelPaint, x4 - arrowSize / 2, y4 + labelSize * 1.4f);
		drawLabel(canvas, "after Periode", leftLabelPaint, x4 - arrowSize / 2, y4 + labelSize * 2.5f);

		//Legend
		drawLegend(canvas);
	}

	private void drawLegend(Canvas canvas) {
		if (legendText != null) {
			// The legend dot sits in the top padding, to the right of a right-aligned label that
			// ends two dot widths from the content edge.
			int halfDotSize = Math.round(dotSize / 2);
			int top = getPaddingTop();
			canvas.drawCircle(contentRight - dotSize, top - halfDotSize, halfDotSize, dotPaint);
			drawLabel(canvas, legendText, rightLabelPaint, contentRight - 2f * dotSize, top);
		}
	}

	private float arcDegrees(int measure) {
		// Converts an arc length in pixels to degrees: with radius 100, an inset of 1 px is
		// 360/(200π), about 0.57 degrees.
		return (float) 360 * measure / (2 * radius * (float) Math.PI);
	}

	private float sinScaled(float angle, float factor) {
		return (float) (Math.sin(Math.toRadians(angle)) * factor);
	}

	private float cosScaled(float angle, float factor) {
		return (float) (Math.cos(Math.toRadians(angle)) * factor);
	}

	private void drawLabel(Canvas mCanvas, String label, Paint paint, float x, float y) {
		mCanvas.drawText(label, x, y, paint);
	}

	private void drawArrow(Canvas canvas, float x, float y) {
		arrowPath.reset();
		// Upward triangle with its apex two thirds of arrowSize above y and its base one third
		// below, which puts its centroid at (x, y).
		arrowPath.moveTo(x, y - arrowSize * 2 / 3);
		arrowPath.lineTo(x - arrowSize / 2, y + arrowSize / 3);
		arrowPath.lineTo(x + arrowSize / 2, y + arrowSize / 3);
		arrowPath.lineTo(x, y - arrowSize * 2 / 3);
		arrowPath.close();
		canvas.drawPath(arrowPath, arrowPaint);
	}


	private void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint paint) {
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
	}

	private void drawDots(Canvas canvas, Segment segment, int padding) {
		int dots = segment.getDotsPerRow();
		int segDots = segment.getCount();
		// Rows needed is the count divided by the dots per row, rounded up; 80 dots at 1 per row
		// need 80 rows, so with maxRows 4 a bar is drawn instead.
		if (Math.ceil(segDots * 1.0 / dots) > maxRows) {
			int x = centerX;
			int y = centerY - radius - padding;
			barPaint.setStrokeWidth(dotSize);
			// The bar covers the height that maxRows dot rows would take; round caps add half the
			// stroke at each end, so the stroke width is subtracted: 4 rows of 10 px with 3 px
			// spacing give 49 - 10 = 39 px of line and 49 px drawn.
			int lineHeight = maxRows * dotSize + (maxRows - 1) * dotSpacing;
			float strokeWidth = barPaint.getStrokeWidth();
			lineHeight -= strokeWidth;
			canvas.drawLine(x, y, x, y - lineHeight, barPaint);
			// The marker centre sits dotSpacing plus its radius above the bar's top cap.
			int markerY = (int) (y - (lineHeight + strokeWidth / 2f) - dotSpacing - markerRadius);
			canvas.drawCircle(x, markerY, markerRadius, dotPaint);
			String label = String.valueOf(segDots);
			numberPaint.getTextBounds(label, 0, label.length(), textBounds);
			// The canvas is still rotated by the segment angle; a path through the marker centre
			// at 90 degrees plus that angle counter-rotates the number so it reads horizontally.
			// The path is symmetric about the centre, and an offset of half the text height
			// centres the text vertically.
			float angle = 90 + segment.getStartAngle();
			textPath.reset();
			textPath.moveTo(
					x - sinScaled(angle, markerY),
					markerY - cosScaled(angle, markerY)
			);
			textPath.lineTo(
					x + sinScaled(angle, markerY),
					cosScaled(angle, markerY) + markerY
			);
			canvas.drawTextOnPath(label, textPath, 0, textBounds.height() / 2, numberPaint);
			return;
		}
		// The first row sits with its bottom edge at the outer edge of the stroke, and each
		// further row moves up by one dot plus the spacing.
		int y = centerY - radius + Math.round(dotSize / 2) - padding;
		int dotsLeft = segDots;
		outer:
		while (dotsLeft > 0) {
			for (int i = 0; i < dots; i++) {
				// Only the first dotsPerRow x positions are used, in centre-outward order, so a
				// partial last row stays grouped around the middle.
				canvas.drawCircle(segment.getDotXs()[i], y - Math.round(dotSize / 2), Math.round(dotSize / 2), dotPaint);
				dotsLeft--;
				if (dotsLeft == 0) {
					break outer;
				}
			}
			y -= dotSize + dotSpacing;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (isInEditMode()) {
			loadDemoData();
		}

		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		contentRight = getWidth() - getPaddingRight();
		contentBottom = getHeight() - getPaddingBottom();
		contentHeight = contentBottom - paddingTop;
		contentWidth = contentRight - paddingLeft;
		// The radius is a third of the smaller content side, which leaves room outside the ring
		// for dots and labels.
		radius = Math.min(contentWidth, contentHeight) / 3;
		centerX = paddingLeft + contentWidth / 2;
		centerY = paddingTop + contentHeight / 2;
		// The space from the ring to the content edge, less the marker's diameter and half a dot,
		// divided by the row pitch: a 600 px square with the defaults gives (300-200-40-5)/13,
		// truncated to 4.
		maxRows = (int) (Math.floor(Math.min(contentHeight, contentWidth) / 2 - radius - markerRadius * 2 - dotSize / 2) / (dotSpacing + dotSize));

		arcBounds.set(
				(centerX - radius),
				(centerY - radius),
				(centerX + radius),
				(centerY + radius)
		);

		// Each dots-per-row value must be at least 1, because computeDotXs writes the first
		// element without a check.
		dotXsA = computeDotXs(zeroDots);
		dotXsB = computeDotXs(segmentDots);
		dotXsC = computeDotXs(outlierDots);
	}

	protected void loadDemoData() {
		Map<Integer, Integer> data = new HashMap<>();
		data.put(-1, 2);
		data.put(0, 9);
		data.put(10, 6);
		data.put(30, 2);
		data.put(6, 80);
		data.put(-9, 4);
		data.put(9, 3);
		data.put(-3, 7);
		setData(data);
	}

	public void setData(Map<Integer, Integer> data) {
		rebuildSegments();
		// Every key outside -daysBefore..daysAfter adds to the outlier segment, so the demo key 30
		// adds 2 there.
		for (int key : data.keySet()) {
			if (isOutOfRange(key)) {
				addValue(-1000, data.get(key));
			} else {
				addValue(key, data.get(key));
			}
		}
		invalidate();
	}

	private void rebuildSegments() {
		segments.clear();
		for (int i = -daysBefore; i <= daysAfter; i++) {
			float startAngle = segmentAngle(i);
			Segment segment;
			if (i == 0) {
				segment = new Segment(startAngle, degreesPerSegment * zeroSpan, i);
			} else {
				segment = new Segment(startAngle, degreesPerSegment, i);
			}
			segments.put(i, segment);
		}
		float startAngle = segmentAngle(-1000);
		segments.put(-1000, new Segment(startAngle, degreesPerSegment * outlierSpan, -1000));
	}

	private boolean isOutOfRange(int range) {
		return !(-daysBefore <= range && range <= daysAfter);
	}

	private void addValue(int index, int add) {
		Segment segment = segments.get(index);
		segment.addDots(add);
	}

	private float segmentAngle(int i) {
		float angle;
		if (i == 0) {
			angle = 0;
		} else if (i == -1000) {
			angle = 180;
		} else {
			// Ordinary day i is centred half a zero span plus |i| - 0.5 segments from the top, and
			// negative days mirror to the left: with the defaults day 1 sits at 22.5 + 5.625 =
			// 28.125 degrees, day -1 at 331.875, and day 12 ends at 157.5, where the outlier
			// segment around 180 begins.
			angle = degreesPerSegment * zeroSpan / 2f + degreesPerSegment * (Math.abs(i) - 0.5f);
			if (i <= 0) {
				angle = 360 - angle;
			}
		}
		return angle;
	}

	private int[] computeDotXs(int dots) {
		int[] inputXs = new int[dots];
		int i = 1;
		int w = dotSpacing * 2 + dotSize;
		// Positions are one dot plus two spacings apart and centred on centerX, so 4 dots with a
		// pitch of 16 around 100 give 76, 92, 108 and 124.
		inputXs[0] = centerX - w * (dots - 1) / 2;
		while (i < dots) {
			inputXs[i] = inputXs[i - 1] + w;
			i++;
		}

		// The positions are reordered from the middle outward, taking left before right, so the
		// example becomes 108, 92, 124, 76.
		int who = (int) Math.floor(inputXs.length / 2.0);
		i = 0;
		int[] outputXs = new int[dots];
		outputXs[i++] = inputXs[who];
		int c = 1;
		while (c <= who) {
			outputXs[i++] = inputXs[who - c];
			if (who + c < inputXs.length) {
				outputXs[i++] = inputXs[who + c];
			}
			c++;
		}
		return outputXs;
	}

	public void setLegendText(String text) {
		legendText = text;
	}

	private class Segment {
		int count = 0;
		float startAngle;
		float sweepAngle;
		int day;

		public Segment(float startAngle, float sweepAngle, int day) {
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
			this.day = day;
		}

		public void addDots(int add) {
			count += add;
		}

		public int getCount() {
			return count;
		}

		public float getStartAngle() {
			return startAngle;
		}

		public float getSweepAngle() {
			return sweepAngle;
		}

		public boolean isZero() {
			return day == 0;
		}

		public boolean isOutlier() {
			return day == -1000;
		}

		/**
		 * Stroke, colour, inset, dots per row and x positions each pick the day-0 value, then the
		 * outlier value, and otherwise the ordinary value.
		 */
		public int getStroke() {
			return isZero() ? zeroStroke : isOutlier() ? outlierStroke : segmentStroke;
		}

		public int getColor() {
			return isZero() ? zeroColor : isOutlier() ? outlierColor : segmentColor;
		}

		public int getInset() {
			return isZero() ? zeroInset : isOutlier() ? outlierInset : segmentInset;
		}

		public int getDotsPerRow() {
			return isZero() ? zeroDots : isOutlier() ? outlierDots : segmentDots;
		}

		public int[] getDotXs() {
			return isZero() ? dotXsA : isOutlier() ? dotXsC : dotXsB;
		}
	}
}
