/*
 * Draws a ring split into a progress arc and a remainder arc, on top of what the ArcCircle base
 * draws. Progress and direction come from layout attributes or from setProgress, which stores both
 * and invalidates so that the next onDraw uses them.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.vallalix.android.m_sense.AppResources;

public class ProgressCircle extends ArcCircle {
	private float _progress;
	private boolean _reverse;

	public ProgressCircle(final Context context){
		super(context);
	}

	public ProgressCircle(final Context context, final AttributeSet attrs){
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				AppResources.Styleable.ProgressCircle,
				0, 0
		);

		float progress;
		boolean reverse;
		try {
			// Index 0 holds the progress, default 0.4, and index 1 the reverse flag, default
			// false. The array is recycled even if a read throws.
			progress = a.getFloat(0, 0.4f);
			reverse = a.getBoolean(1, false);
		} finally {
			a.recycle();
		}

		setProgress(progress, reverse);
	}

	public ProgressCircle(final Context context,final AttributeSet attrs,final int defStyle){
		super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				AppResources.Styleable.ArcCircle,
				0, 0
		);

		float progress;
		try {
			progress = a.getFloat(
					0,
					0.4f
			);
		} finally {
			a.recycle();
		}

		// Reads only index 0 of the ArcCircle attribute set, so reverse is always false here.
		setProgress(progress, false);
	}

	public void setProgress(final float progress, final boolean reverse) {
		_progress = progress;
		_reverse = reverse;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas){
		super.onDraw(canvas);

		float progressAngle;
		float remainedAngle;
		float progressAngleBegin;
		float remainedAngleBegin;
		// 270 degrees is the top, since canvas angles run clockwise from the positive x axis.
		float beginAngle = 270;

		remainedAngle = 359.9999f * (1 - _progress);
		progressAngle = 359.9999f * _progress;
		progressAngleBegin = beginAngle;
		remainedAngleBegin = beginAngle + progressAngle;

		if (_reverse){
			remainedAngle = 359.9999f * (1 - _progress);
			progressAngle = 359.9999f * _progress;
			// Reverse draws the remainder first so that progress ends at the top. For progress
			// 0.25, the remainder spans about 270 degrees from 270, and progress starts near 540.
			progressAngleBegin = beginAngle + remainedAngle;
			remainedAngleBegin = beginAngle;
		}

		// An arc is skipped at exactly 1 or 0, where its span would be zero.
		if(_progress != 1)
			drawArc(
					canvas,
					bounds.centerX(),
					bounds.centerY(),
					innerRadius,
					outerRadius,
					remainedAngleBegin,
					remainedAngle,
					innerFillPaint,
					innerArcPaint,
					innerArcPaint,
					innerArcPaint
			);

		if(_progress != 0)
			drawArc(
					canvas, bounds.centerX(),
					bounds.centerY(),
					innerRadius,
					outerRadius,
					progressAngleBegin,
					progressAngle,
					outerFillPaint,
					outerArcPaint,
					outerArcPaint,
					outerArcPaint
			);
	}

}
