/*
 * Applies AnalysisBarPlot's styled attributes. The first call for a target goes to the parent
 * styler. Once the parent reports the target as styled, the target is recorded here and the
 * bar-specific attributes are read.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.vallalix.android.msense.R;

/** Code-generated "setters" for the {@link AnalysisBarPlot} class. */
public class AnalysisBarPlot$$Barbershop<T extends AnalysisBarPlot> extends AnalysisPlot$$Barbershop<T>
{
    @Override public void style(T target, AttributeSet set, int[] styleableArray, int defAttrRes, int defStyleRes) {
        if (!super.hasStyled(target)) {
            super.style(target, set, styleableArray, defAttrRes, defStyleRes);
        } else {
            // Recording the target makes this class's hasStyled return true for it.
            lastStyledTargets.add(target);
            if (set != null) {
                Resources res = target.getContext().getResources();
                TypedArray a = target. getContext() .obtainStyledAttributes(set, styleableArray, defAttrRes, defStyleRes);
                if (a.hasValue(0)) target.barWidth = a.getDimensionPixelSize(0, -1);
                if (a.hasValue(1)) target.textSize = a.getDimension(1, -1);
                else target.textSize = res.getDimension(R.dimen.text_medium);
                if (a.hasValue(2)) target.labelFormat = a.getNonResourceString(2);
                // TypedArray instances are pooled, so the array has to be recycled after reading.
                a.recycle();
            }
        }
    }

    @Override
    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }

}
