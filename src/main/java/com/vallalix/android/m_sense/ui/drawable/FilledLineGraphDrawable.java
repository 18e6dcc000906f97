package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * Displays the factor data as an area graph.
 * 
 */
public class FilledLineGraphDrawable extends LineGraphDrawable {
	private static final String TAG11 = FilledLineGraphDrawable.class.getSimpleName();
    /**
     * This path is reused across draws and reset at the start of drawAreas to avoid allocating in
     * draw.
     */
    Path path3 = new Path();


	public FilledLineGraphDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding, typeface);
	}
	
	/**
	 * The areas are drawn before the lines so the lines and dots stay on top.
	 */
	@Override
	public void draw(Canvas canvas) {
		// draw areas below the graph
		drawAreas(canvas);
		// draw lines, dots and values
		super.draw(canvas);
	}
	
	@Override
	public void setValues(float[] values, float axisMin, float axisMax, int color, String unsetText) {
		// only call super implementation
		super.setValues(values, axisMin, axisMax, color, unsetText);
	}

	/**
	 * Draws the filled areas below the line graph.
	 * 
	 * @param c
	 *            the canvas to draw on.
	 */
	protected void drawAreas(Canvas c) {
        path3.reset();

		int startX = -1;
		float scale = getScale();
		for (int index = 0; index < getDayCount(); index++) {
			int centerX = getDayCenterX(index);
			// Integer.MIN_VALUE is only a placeholder for index 0. An unset first day never
			// reaches fillSegment with it, because the path is still empty.
			int prevX = index == 0 ? Integer.MIN_VALUE : getDayCenterX(index - 1);
			int y = getPointY(scale, index);
			if (unsetFlags[index]) {
				// current element has no data, so close and draw area to the
				// left (we're done)
				if (!path3.isEmpty()) {
					if (index > getSelectedIndex()) {
						fillSegment(c, path3, getPaint(PaintType.AREA_FUTURE), startX, prevX);
					} else {
						fillSegment(c, path3, getPaint(PaintType.AREA), startX, prevX);
					}
					path3.reset();
				}
			} else {
				// Splitting the area at the selected day lets the part up to it use the AREA paint
				// and the part after it use AREA_FUTURE.
				if (isSelected(index)) {
					// current date is selected, so also close and draw area to
					// the left
					if (!path3.isEmpty()) {
						path3.lineTo(centerX, y);
						fillSegment(c, path3, getPaint(PaintType.AREA), startX, centerX);
						path3.reset();
					}
				}
				if (path3.isEmpty()) {
					path3.moveTo(centerX, y);
					startX = centerX;
				} else {
					path3.lineTo(centerX, y);
				}
				if (isLast(index)) {
					// this is the last element, so close and draw area to right
					// (we're done)
					if (!path3.isEmpty()) {
						if (index > getSelectedIndex()) {
							fillSegment(c, path3, getPaint(PaintType.AREA_FUTURE), startX, centerX);
						} else {
							fillSegment(c, path3, getPaint(PaintType.AREA), startX, centerX);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Helper to complete an area and draw it to the canvas.
	 * 
	 * @param canvas
	 *            the canvas to draw on.
	 * @param path
	 *            the {@link Path} containing the line points.
	 * @param paint
	 *            the paint to fill the area with.
	 * @param startX
	 *            the start point of the line currently drawn.
	 * @param endX
	 *            the end point of the line currently drawn.
	 */
	private void fillSegment(Canvas canvas, Path path, Paint paint, int startX, int endX) {
		// A segment with a single point has no width and is skipped. Isolated points are drawn as
		// dots by drawLines instead.
		if (startX != endX) {
			path.lineTo(endX, getBottomY());
			path.lineTo(startX, getBottomY());
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
