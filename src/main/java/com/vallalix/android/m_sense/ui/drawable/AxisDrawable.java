package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.vallalix.android.msense.R;

/**
 * The y axis of the chart: evenly spaced grid lines from the bottom (first label) to the top
 * (last label), each with its label at the left.
 */
public class AxisDrawable extends AbstractGraphDrawable {
	private String[] labels = new String[0];
	/**
	 * The grid keeps the axis colour; initPaints only colours the registered paints.
	 */
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();

	public AxisDrawable(Context context, int startOffset, int leftPadding, int bottomPadding, Typeface typeface) {
		super(context, startOffset, leftPadding, bottomPadding);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_small));
		text.setTypeface(typeface);
		text.setTextAlign(Paint.Align.LEFT);
		setPaint(PaintType.TEXT, text);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(dpToPx(1));
	}

	/**
	 * The labels run from the bottom grid line (first) to the top one (last); the grid takes
	 * axisColor.
	 */
	public void setLabels(String[] labels, int axisColor) {
		this.labels = labels;
		gridPaint.setColor(axisColor);
	}

	@Override
	public void draw(Canvas canvas) {
		// With one label the step is 0 and it sits on the bottom line; with none nothing is drawn.
		// For example, 5 labels over 200 px of content lie 50 px apart.
		float step = labels.length > 1 ? getContentHeight() / (float) (labels.length - 1) : 0;
		Paint text = getPaint(PaintType.TEXT);
		for (int i = 0; i < labels.length; i++) {
			float y = getBottomY() - i * step;
			canvas.drawLine(getFirstDayX(), y, getLastDayX(), y, gridPaint);
			text.getTextBounds(labels[i], 0, labels[i].length(), textBounds);
			// The baseline is put half the text height below the line, so the label sits centred
			// on its grid line.
			canvas.drawText(labels[i], getBounds().left, y + textBounds.height() / 2f, text);
		}
	}
}
