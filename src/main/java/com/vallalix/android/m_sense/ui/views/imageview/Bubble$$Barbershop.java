/*
 * Copies styled XML attributes onto a Bubble's fields. style records the target in
 * lastStyledTargets, resolves attributes 0 to 5 of attrsArray against the default style, assigns
 * only those present and recycles the TypedArray. Absent attributes, or a null attrs, leave the
 * view's defaults in place. hasStyled reports whether style has seen a target.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class Bubble$$Barbershop<T extends Bubble> implements Barber.IBarbershop<T> {
    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] attrsArray, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        if(attrs != null) {
            TypedArray a = target.getContext().obtainStyledAttributes(attrs, attrsArray, defStyleAttr, defStyleRes);
            if(a.hasValue(0)) {
                target.fillColor = a.getColor(0, -1);
            }

            if(a.hasValue(1)) {
                target.strokeColor = a.getColor(1, -1);
            }

            if(a.hasValue(2)) {
                target.textColor = a.getColor(2, -1);
            }

            if(a.hasValue(3)) {
                // getDimensionPixelSize gives a whole pixel count, so a styled stroke width has no
                // fractional part when stored in the float field.
                target.strokeWidth =  a.getDimensionPixelSize(3, -1);
            }

            if(a.hasValue(4)) {
                target.textSize = a.getDimensionPixelSize(4, -1);
            }

            if(a.hasValue(5)) {
                target.text = a.getString(5);
            }

            a.recycle();
        }
    }

    protected boolean hasStyled(T target) {
        return this.lastStyledTargets.contains(target);
    }
}
