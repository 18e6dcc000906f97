/*
 * Copies XML style attributes onto an AnalysisPlot's protected fields before the view builds its
 * paints from them. style first records the target in a weak set. When an AttributeSet is given,
 * it resolves that set against the styleable array, defStyleAttr and defStyleRes, then checks 33
 * indexes in turn. For each index that holds a value, it writes the matching field as a pixel
 * size, float, color, integer or string. hasStyled answers whether a target has been through
 * style.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

/**
 * Barbershop class for {@link com.vallalix.android.m_sense.ui.views.imageview.AnalysisPlot}.
 * 최종적으로 style attributes 설정.
 */
public class AnalysisPlot$$Barbershop<T extends AnalysisPlot>
    implements Barber.IBarbershop<T> {

  /**
   * Record of every target passed to style, added before the null check on attrs, so a target
   * counts as styled even when no attributes were read.
   */
  protected WeakHashSet lastStyledTargets = new WeakHashSet();

  /**
   * described at: {@link io.sweers.barber.Barber.IBarbershop#style(android.view.View, android.util.AttributeSet, int[], int, int)}
   */
  @Override
  public void style(T target, AttributeSet attrs, int[] styleables, int defStyleAttr, int defStyleRes) {
    lastStyledTargets.add(target);
    // With null attrs nothing is read and every field keeps its initializer value.
    if (attrs != null){
      // Indexes 0 to 32 below are positions in the styleables array, which the view's constructors
      // pass as R.styleable.AnalysisPlot; the reads only line up with the fields while that
      // array's order matches.
      final TypedArray a = target.getContext()
              .obtainStyledAttributes(attrs, styleables, defStyleAttr, defStyleRes);

      // Each field is written only when its attribute is present, so an unset attribute keeps the
      // view's default rather than the -1 fallback.
      if (a.hasValue(0)){
        // Dimensions are converted to whole pixels here; for example a 16dp margin at density 2 is
        // stored as 32.
        target.plotTopMargin = a.getDimensionPixelSize(0, -1);
      }

      if (a.hasValue(1)){
        target.plotBottomMargin = a.getDimensionPixelSize(1, -1);
      }

      if (a.hasValue(2)){
        target.plotLeftMargin = a.getDimensionPixelSize(2, -1);
      }

      if (a.hasValue(3)){
        target.plotRightMargin = a.getDimensionPixelSize(3, -1);
      }

      if (a.hasValue(4)){
        target.innerTop = a.getDimensionPixelSize(4, -1);
      }

      if (a.hasValue(5)){
        target.innerBottom = a.getDimensionPixelSize(5, -1);
      }

      if (a.hasValue(6)){
        target.innerLeft = a.getDimensionPixelSize(6, -1);
      }

      if (a.hasValue(7)){
        target.innerRight = a.getDimensionPixelSize(7, -1);
      }

      if (a.hasValue(8)){
        // Fade positions are plain floats that recalculate later reads as fractions of the plot
        // width.
        target.valueFadeStart = a.getFloat(8, -1);
      }

      if (a.hasValue(9)){
        target.valueFadeEnd = a.getFloat(9, -1);
      }

      if (a.hasValue(10)){
        target.backgroundFadeStart = a.getFloat(10, -1);
      }

      if (a.hasValue(11)){
        target.backgroundFadeEnd = a.getFloat(11, -1);
      }

      if (a.hasValue(12)){
        target.highColor = a.getColor(12, -1);
      }

      if (a.hasValue(13)){
        target.lowColor = a.getColor(13, -1);
      }

      if (a.hasValue(14)){
        target.labelMargin = a.getDimensionPixelSize(14, -1);
      }

      if (a.hasValue(15)){
        target.valuelineColor = a.getColor(15, -1);
      }

      if (a.hasValue(16)){
        target.valueStrokeWidth = a.getDimensionPixelSize(16, -1);
      }

      if (a.hasValue(17)){
        target.meanColor = a.getColor(17, -1);
      }

      if (a.hasValue(18)){
        target.meanLineWidth = a.getDimensionPixelSize(18, -1);
      }

      if (a.hasValue(19)){
        target.meanLegendColor = a.getColor(19, -1);
      }

      if (a.hasValue(20)){
        target.meanLegendTextSize = a.getDimensionPixelSize(20, -1);
      }

      if (a.hasValue(21)){
        target.meanLegendText = a.getString(21);
      }

      if (a.hasValue(22)){
        target.yLabelColor = a.getColor(22, -1);
      }

      if (a.hasValue(23)){
        target.yLabelTextSize = a.getDimensionPixelSize(23, -1);
      }

      if (a.hasValue(24)){
        target.nValuesToPlot = a.getInteger(24, -1);
      }

      if (a.hasValue(25)){
        target.onsetPosition = a.getInteger(25, -1);
      }

      if (a.hasValue(26)){
        target.gridColor = a.getColor(26, -1);
      }

      if (a.hasValue(27)){
        target.gridWidth = a.getDimensionPixelSize(27, -1);
      }

      if (a.hasValue(28)){
        target.onsetColor = a.getColor(28, -1);
      }

      if (a.hasValue(29)){
        // Unlike the other sizes, the onset text size keeps its fractional pixel value because the
        // field is a float.
        target.onsetTextSize = a.getDimension(29, -1);
      }

      if (a.hasValue(30)){
        target.onsetTextColor = a.getColor(30, -1);
      }

      if (a.hasValue(31)){
        target.onsetRadius = a.getDimensionPixelSize(31, -1);
      }

      if (a.hasValue(32)){
        target.onsetWidth = a.getDimensionPixelSize(32, -1);
      }

      // Returns the TypedArray to the platform once every index has been read; no reads may follow
      // this call.
      a.recycle();
    }
  }

  /**
   * True for any target that has entered style, including calls made with null attrs.
   */
  protected boolean hasStyled(T target) {
    return lastStyledTargets.contains(target);
  }
}
