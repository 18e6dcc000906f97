/*
 * Copies BarPlot styling attributes into the target's fields by index, each only when the
 * attribute is present. It records every target it has seen in a weak set that subclasses query
 * through hasStyled. Both text sizes fall back to a dimension resource when absent; every other
 * field keeps its initializer. It writes fields only, so the view must build its paints afterwards
 * for them to take effect.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.vallalix.android.msense.R;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class BarPlot$$Barbershop<T extends BarPlot> implements Barber.IBarbershop<T> {
    /**
     * Weak references let styled views be garbage collected while still marking them as already
     * styled.
     */
    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] styleables, int defStyleAttr, int defStyleRes) {
        // Recorded before the attrs check, so a view styled with null attributes still counts as
        // styled.
        lastStyledTargets.add(target);
        if (attrs != null) {
            Resources resources = target.getContext().getResources();
            TypedArray a = target.getContext().obtainStyledAttributes(attrs, styleables, defStyleAttr, defStyleRes);
            // The -1 fallbacks are never returned, because each read sits behind a hasValue check.
            if (a.hasValue(0)) {
                target.valueTextPadding = a.getDimensionPixelSize(0, -1);
            }
            if (a.hasValue(1)) {
                target.valueTextSize = a.getDimension(1, -1);
            }
            else
                target.valueTextSize = resources.getDimension(R.dimen.text_small);
            if (a.hasValue(2)) {
                target.defaultValueTextColor = a.getColor(2, -1);
            }
            if (a.hasValue(3)) {
                // getString resolves a resource reference to its text; the fields are set
                // directly, bypassing the setters' null checks.
                target.defaultValueFormat = a.getString(3);
            }
            if (a.hasValue(4)) {
                target.nullValueText = a.getString(4);
            }
            if (a.hasValue(5)) {
                target.defaultBarColor = a.getColor(5, -1);
            }
            if (a.hasValue(6)) {
                target.barWidth = a.getDimensionPixelSize(6, -1);
            }
            if (a.hasValue(7)) {
                target.showOutline = a.getBoolean(7, false);
            }
            if (a.hasValue(8)) {
                target.barOutlineWidth = a.getDimensionPixelSize(8, -1);
            }
            if (a.hasValue(9)) {
                target.xAxisColor = a.getColor(9, -1);
            }
            if (a.hasValue(10)) {
                target.xAxisLabelColor = a.getColor(10, -1);
            }

            if (a.hasValue(11)) {
                target.xAxisLabelTextSize = a.getDimension(11, -1);
            }
            else
                target.xAxisLabelTextSize = resources.getDimension(R.dimen.text_small);

            if (a.hasValue(12)) {
                target.xAxisStrokeWidth = a.getDimensionPixelSize(12, -1);
            }
            if (a.hasValue(13)) {
                target.xAxisLabelSpaceHeight = a.getDimensionPixelSize(13, -1);
            }


            // Recycled once after all reads; the TypedArray must not be touched afterwards.
            a.recycle();
        }
    }

    /**
     * True once style has run for this target, for as long as the target is still reachable.
     */
    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }
}
