package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Background of the diary: each factor row goes on into a ring segment around a centre beside the
 * list, between the inner radius (at the rows) and the outer radius (towards the centre). A
 * factor's relative value fills its segment from the inner radius outwards; the radius in between
 * marks the middle value.
 */
public class ArcGraphDrawable extends Drawable {
	private final List<BoundArc> arcs = new ArrayList<>();
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF oval = new RectF();

	private int centerX;
	private int centerY;
	private int radius;
	private int innerRadius;
	private int outerRadius;

	public ArcGraphDrawable(Context context) {
		fillPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		// 1 dp in pixels, so the line keeps the same visual width on every screen density.
		linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
		linePaint.setColor(Color.WHITE);
	}

	public void setCenter(int centerX, int centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setInnerRadius(int innerRadius) {
		this.innerRadius = innerRadius;
	}

	public int getInnerRadius() {
		return innerRadius;
	}

	public void setOuterRadius(int outerRadius) {
		this.outerRadius = outerRadius;
	}

	public void addArc(BoundArc arc) {
		arcs.add(arc);
	}

	public void clearArcs() {
		arcs.clear();
	}

	@Override
	public void draw(Canvas canvas) {
		// Arcs are drawn in the order they were added. A later one paints over an earlier one
		// where they overlap.
		for (BoundArc arc : arcs) {
			// A NaN value is an unset factor, which gets no segment.
			if (arc.getValue() == null || arc.getValue().isNaN()) {
				continue;
			}
			// BoundArc measures its angles on the mirrored side, with y pointing up; the rows lie
			// to the left of the centre, which Canvas angles reach from 180 degrees on.
			float start = (float) (180 + arc.getStartAngle());
			float sweep = (float) arc.getSweepAngle();
			// Value 0 gives innerRadius and 1 gives outerRadius. With innerRadius 300, outerRadius
			// 100 and value 0.5, the fill reaches 300 - 0.5 * 200 = 200.
			float valueRadius = innerRadius - arc.getValue() * (innerRadius - outerRadius);

			path.reset();
			oval.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
			// forceMoveTo starts the contour on the inner arc rather than joining it to an earlier
			// point.
			path.arcTo(oval, start, sweep, true);
			oval.set(centerX - valueRadius, centerY - valueRadius, centerX + valueRadius, centerY + valueRadius);
			// The value arc runs backwards with a negative sweep, so it starts where the inner arc
			// ended and close() yields a closed ring segment.
			path.arcTo(oval, start + sweep, -sweep);
			path.close();
			fillPaint.setColor(ColorUtils.darken(arc.getColor(), 0.2));
			canvas.drawPath(path, fillPaint);

			// The line at radius is drawn for every set segment, whatever its value.
			oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
			canvas.drawArc(oval, start, sweep, false, linePaint);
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
		// Translucent because everything outside the segments stays undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
