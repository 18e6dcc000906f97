/*
 * An ImageView that shows one line of filled dots along its height, or along its width when
 * vertical is false. Colour, direction and spacing factor come from XML attributes and default to
 * a grey colour, vertical, and 1.0.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallalix.android.m_sense.AppResources;
import com.vallalix.android.msense.R;

public class DottedLine extends ImageView {

	public DottedLine(Context context) {
		super(context);
		applyAttributes(null);
	}

	public DottedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public DottedLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}


	private void applyAttributes(AttributeSet attrs) {
		// This also runs with null attrs from the one-argument constructor, and then every default
		// applies.
		TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.DottedLine);
		int color = styledAttributes.getColor(0, ContextCompat.getColor(getContext(), R.color.gray_aluminium_196));
		boolean vertical = styledAttributes.getBoolean(1, true);
		float spacingFactor = styledAttributes.getFloat(2, 1.0f);
		setImageDrawable(new DottedDrawable(color, spacingFactor, vertical));
	}

	private class DottedDrawable extends Drawable {

		private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float spacing;
		private boolean vertical;

		public DottedDrawable(int color, float spacingFactor, boolean vertical) {
			dotPaint.setColor(color);
			dotPaint.setStyle(Paint.Style.FILL);
			this.vertical = vertical;
			this.spacing = spacingFactor;
		}

		@Override
		public void draw(Canvas canvas) {
			int width;
			int height;
			if (vertical) {
				width = canvas.getWidth();
				height = canvas.getHeight();
			} else {
				width = canvas.getHeight();
				height = canvas.getWidth();
			}
			// width is the size across the line and becomes the dot diameter; the gap between dots
			// is the radius times the spacing factor.
			int radius = width / 2;
			int space = (int) (radius * spacing);
			// A dot is placed only while the whole dot fits: width 10, height 50 and factor 1 give
			// centres at 5, 20 and 35, and stop there because 50 + 5 exceeds 50.
			for (int i = radius; i + radius <= height; i += width + space) {
				if (vertical) {
					canvas.drawCircle(width / 2, i, width / 2, dotPaint);
				} else {
					canvas.drawCircle(i, width / 2, width / 2, dotPaint);
				}
			}
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}
	}
}
