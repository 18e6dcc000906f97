/*
 * Base for graph drawables that supply their own Animation; setValues throws
 * MethodNotImplementedException here, so a subclass whose values get set must override it.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.view.animation.Animation;

import com.vallalix.android.m_sense.exception.MethodNotImplementedException;

public abstract class AnimatedGraphDrawable extends AbstractGraphDrawable {

	public AnimatedGraphDrawable(Context context, int dayCount, int todayAverageDay, int thisDay) {
		super(context, dayCount, todayAverageDay, thisDay);
	}

	public void setValues(float[] values, float min, float max, int maxValue, String unit) {
		throw new MethodNotImplementedException();
	}

	public abstract Animation createAnimation();
}
