/*
 * Reads the XML attributes of an overview box into its fields. Values are read by index into the
 * attrs array passed in: 0 icon, 1 icon color, 2 title, 3 icon size, 4 title color and 5 inner
 * layout. The icon and title are required whenever an attribute set is given.
 */
package com.vallalix.android.m_sense.ui.views.analysis;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

@SuppressWarnings("unchecked")
public class AnalysisStartscreenOverviewBox$$Barbershop<T extends AnalysisStartscreenOverviewBox> implements Barber.IBarbershop<T> {
    /**
     * Targets styled so far, queried by hasStyled.
     */
    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }

    @Override
    public void style(T target, AttributeSet attributeSet, int[] attrs, int defStyleAttr, int defStyleRes) {
        // The target is recorded even when no attribute set is given and nothing is read.
        lastStyledTargets.add(target);

        if (attributeSet != null) {
            Context context = target.getContext();
            TypedArray a = context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes);
            // A missing icon or title throws, so XML use must set both. The -1 defaults below are
            // never returned, because each read is guarded by hasValue.
            if (a.hasValue(0)) {
                target.icon = a.getDrawable(0);
            } else {
                throw new IllegalStateException("Missing required attribute 'icon' while styling 'com.vallalix.android.m_sense.ui.views.analysis.AnalysisStartscreenOverviewBox'");
            }
            if (a.hasValue(1)) {
                target.iconColor = a.getColor(1, -1);
            }
            if (a.hasValue(2)) {
                target.titleText = a.getString(2);
            } else {
                throw new IllegalStateException("Missing required attribute 'titleText' while styling 'com.vallalix.android.m_sense.ui.views.analysis.AnalysisStartscreenOverviewBox'");
            }
            if (a.hasValue(3)) {
                target.iconSize = a.getDimensionPixelSize(3, -1);
            }
            if (a.hasValue(4)) {
                target.titleColor = a.getColor(4, -1);
            }
            if (a.hasValue(5)) {
                target.innerboxLayout = a.getResourceId(5, -1);
            }
            a.recycle();
        }
    }
}
