/*
 * Copies XML attributes onto an AnalysisXlabelBar's fields before the view builds its paints.
 * style records each target in a weak set and, when given an AttributeSet, resolves it against the
 * styleable array and default style. The first four indexes are required; a missing one throws
 * IllegalStateException and stops styling. The last five are optional and keep the view's defaults
 * when absent. hasStyled reports whether a target has passed through style.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

/**
 * Barbershop class for {@link com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar}.
 * 최종적으로 style attributes 설정.
 */
public class AnalysisXlabelBar$$Barbershop<T extends AnalysisXlabelBar>
    implements Barber.IBarbershop<T> {

  /**
   * Targets are added before the null check, so hasStyled is true even when attrs was null.
   */
  protected WeakHashSet lastStyledTargets = new WeakHashSet();

  /**
   * described at: {@link io.sweers.barber.Barber.IBarbershop#style(android.view.View, android.util.AttributeSet, int[], int, int)}
   */
  @Override
  public void style(T target, AttributeSet attrs, int[] styleables, int defStyleAttr, int defStyleRes) {
    lastStyledTargets.add(target);
    if (attrs != null){
      target.getContext().getResources();
      final TypedArray a = target.getContext()
              .obtainStyledAttributes(attrs, styleables, defStyleAttr, defStyleRes);

      // Indexes are positions in R.styleable.AnalysisXlabelBar as passed by the view's
      // constructors; numDays, onsetDay, onsetDayDrawable and titleText must all be set in XML.
      if (!a.hasValue(0)){
        throw new java.lang.IllegalStateException("Missing required attribute 'numDays' while styling 'com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar'");
      } else {
        target.numDays = a.getInt(0, -1);
      }

      if (!a.hasValue(1)){
        throw new java.lang.IllegalStateException("Missing required attribute 'onsetDay' while styling 'com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar'");
      } else {
        target.onsetDay = a.getInt(1, -1);
      }

      if (!a.hasValue(2)){
        throw new java.lang.IllegalStateException("Missing required attribute 'onsetDayDrawable' while styling 'com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar'");
      } else {
        // The drawable is stored as returned; the view tints it with labelColor in init.
        target.onsetDayDrawable = a.getDrawable(2);
      }

      if (!a.hasValue(3)){
        throw new java.lang.IllegalStateException("Missing required attribute 'titleText' while styling 'com.vallalix.android.m_sense.ui.views.imageview.AnalysisXlabelBar'");
      } else {
        target.titleText = a.getString(3);
      }

      if (a.hasValue(4)){
        // Sizes are rounded to whole pixels, and colors are stored as ARGB ints.
        target.titleTextSize = a.getDimensionPixelSize(4, -1);
      }

      if (a.hasValue(5)){
        target.titleColor = a.getColor(5, -1);
      }

      if (a.hasValue(6)){
        target.labelTextSize = a.getDimensionPixelSize(6, -1);
      }

      if (a.hasValue(7)){
        target.labelColor = a.getColor(7, -1);
      }

      if (a.hasValue(8)){
        target.titlePadding = a.getDimensionPixelSize(8, -1);
      }

      a.recycle();
    }
  }

  protected boolean hasStyled(T target) {
    return lastStyledTargets.contains(target);
  }
}
