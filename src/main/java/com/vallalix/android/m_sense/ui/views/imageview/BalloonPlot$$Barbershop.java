/*
 * Styles BalloonPlot targets in two passes: the first call for a target runs the BarPlot styling,
 * which records the target, and a later call for the same target reads the circle radius and
 * circle colour attributes. It depends on the BarPlot pass running first, as the BarPlot
 * constructor does.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.TypedArray;
import android.util.AttributeSet;

public class BalloonPlot$$Barbershop<T extends BalloonPlot> extends BarPlot$$Barbershop<T> {

    @Override
    public void style(T target, AttributeSet attrs, int[] styleables, int defStyleAttr, int defStyleRes) {
        if(!super.hasStyled(target)) {
            super.style(target,attrs,styleables,defStyleAttr,defStyleRes);
        } else {
            lastStyledTargets.add(target);
            if (attrs != null) {
                TypedArray a = target.getContext().obtainStyledAttributes(attrs, styleables,
                        defStyleAttr, defStyleRes);
                if (a.hasValue(0)) {
                    target.circleRadius = a.getDimensionPixelSize(0, -1);
                }
                if (a.hasValue(1)) {
                    target.defaultCircleColor = a.getColor(1, -1);
                }
                a.recycle();
            }
        }
    }

    @Override
    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }
}
