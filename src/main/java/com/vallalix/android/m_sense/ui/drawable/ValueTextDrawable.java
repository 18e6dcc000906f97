/*
 * Draws a single value string in the extra-large text size, centered on the selected day's column.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.vallalix.android.msense.R;

public class ValueTextDrawable extends AbstractGraphDrawable {
	private static final String TAG12 = ValueTextDrawable.class.getSimpleName();
	private String valueText;
	private Rect textBounds;

	public ValueTextDrawable(Context context, int padding, Typeface typeface) {
		// Zeros take the places where the other graph drawables get start offset and left padding;
		// only the bottom padding is passed.
		super(context, 0, 0, padding);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_xxlarge));
		text.setTypeface(typeface);
		text.setTextAlign(Paint.Align.CENTER);
		setPaint(PaintType.TEXT, text);
		textBounds = new Rect();
	}

	public void setValueText(String value) {
		valueText = value;
	}

	@Override
	public void draw(Canvas canvas) {
		getPaint(PaintType.TEXT).getTextBounds(valueText, 0, valueText.length(), textBounds);
		int centerX = getDayCenterX(getSelectedIndex());
		// Adding half the text bounds' height to the canvas middle places the baseline so the
		// glyphs sit roughly centered vertically.
		int centerY = canvas.getHeight() / 2 + textBounds.height() / 2;
		canvas.drawText(valueText, centerX, centerY, getPaint(PaintType.TEXT));
		
	}
}
