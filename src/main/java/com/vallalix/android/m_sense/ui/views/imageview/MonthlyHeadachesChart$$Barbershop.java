/*
 * Copies styled attributes onto a MonthlyHeadachesChart's fields by index 0 to 24 of the given
 * attribute array. style records the target in lastStyledTargets and resolves the attributes
 * against the default style attribute and resource. It assigns each value that is present, then
 * recycles the TypedArray. When an attribute is absent, most fields keep their defaults, but the
 * two text sizes fall back to the app's small text dimension. Nothing is assigned when attrs is
 * null. hasStyled reports whether a target has passed through style.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.vallalix.android.msense.R;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class MonthlyHeadachesChart$$Barbershop<T extends MonthlyHeadachesChart> implements Barber.IBarbershop<T> {
    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] attrsArray, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        if(attrs != null) {
            // Resources are only needed for the text_small fallbacks of the two text sizes.
            Resources res = target.getContext().getResources();
            // Each index is a position in attrsArray, so the order of that array must match the
            // assignments below.
            TypedArray a = target.getContext().obtainStyledAttributes(attrs, attrsArray, defStyleAttr, defStyleRes);
            if(a.hasValue(0)) {
                target.migraineColor = a.getColor(0, -1);
            }

            if(a.hasValue(1)) {
                target.tthColor = a.getColor(1, -1);
            }

            if(a.hasValue(2)) {
                target.otherColor = a.getColor(2, -1);
            }

            if(a.hasValue(3)) {
                target.futureColor = a.getColor(3, -1);
            }

            if(a.hasValue(4)) {
                target.dashedLineColor = a.getColor(4, -1);
            }

            if(a.hasValue(5)) {
                target.axisColor = a.getColor(5, -1);
            }

            if(a.hasValue(6)) {
                target.dashedLineWidth = a.getDimensionPixelSize(6, -1);
            }

            if(a.hasValue(7)) {
                target.axisStrokeWidth = a.getDimensionPixelSize(7, -1);
            }

            if(a.hasValue(8)) {
                target.yLabelColor = a.getColor(8, -1);
            }

            if(a.hasValue(9)) {
                // getDimension keeps the fractional pixel value, unlike the getDimensionPixelSize
                // calls used for the widths.
                target.yLabelTextSize = a.getDimension(9, -1.0f);
            } else {
                // The chart declares yLabelTextSize without an initializer, so without this
                // fallback the size would stay 0.
                target.yLabelTextSize = res.getDimension(R.dimen.text_small);
            }

            if(a.hasValue(10)) {
                target.gridColor = a.getColor(10, -1);
            }

            if(a.hasValue(11)) {
                target.highlightColor = a.getColor(11, -1);
            }

            if(a.hasValue(12)) {
                target.gridStrokeWidth = a.getDimensionPixelSize(12, -1);
            }

            if(a.hasValue(13)) {
                target.highlightStrokeWidth = a.getDimensionPixelSize(13, -1);
            }

            if(a.hasValue(14)) {
                target.dayLabelColor = a.getColor(14, -1);
            }

            if(a.hasValue(15)) {
                target.dayLabelTextSize = a.getDimension(15, -1.0f);
            } else {
                // Same fallback for the day label size, which otherwise also has no value.
                target.dayLabelTextSize = res.getDimension(R.dimen.text_small);
            }

            if(a.hasValue(16)) {
                target.bottomInset = a.getDimensionPixelSize(16, -1);
            }

            if(a.hasValue(17)) {
                // The whole pixel count is widened to float because the chart does its layout
                // arithmetic in floats.
                target.yLabelsWidth = (float)a.getDimensionPixelSize(17, -1);
            }

            if(a.hasValue(18)) {
                target.topPadding = (float)a.getDimensionPixelSize(18, -1);
            }

            if(a.hasValue(19)) {
                // The chart's drawYLabels is false unless set, so y labels appear only when this
                // attribute or setDrawYLabels turns them on.
                target.drawYLabels = a.getBoolean(19, false);
            }

            if(a.hasValue(20)) {
                target.dayWidth = a.getDimensionPixelSize(20, -1);
            }

            if(a.hasValue(21)) {
                target.intensityLabel = a.getString(21);
            }

            if(a.hasValue(22)) {
                target.mildLabel = a.getString(22);
            }

            if(a.hasValue(23)) {
                target.moderateLabel = a.getString(23);
            }

            if(a.hasValue(24)) {
                target.severeLabel = a.getString(24);
            }

            // The TypedArray goes back to the shared pool and must not be read after this call.
            a.recycle();
        }
    }

    protected boolean hasStyled(T target) {
        return this.lastStyledTargets.contains(target);
    }
}
