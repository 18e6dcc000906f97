/*
 * Copies styled XML attribute values onto an AnalysisPeriodCircle's protected fields for the
 * Barber library, which the view's constructors call before the view builds its paints. Each index
 * of the resolved TypedArray is read only when that attribute has a value, so absent attributes
 * keep the field initialisers. Each styled target is also recorded in a weak set, which hasStyled
 * checks.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class AnalysisPeriodCircle$$Barbershop<T extends AnalysisPeriodCircle> implements Barber.IBarbershop<T> {
  /**
   * Weak set, so recording a view here does not keep it alive once it is discarded.
   */
  protected WeakHashSet lastStyledTargets = new WeakHashSet();

  @Override    
  public void style(T target, AttributeSet attrs, int[] attrsStyleable, int defStyleAttr, int defStyleRes) {
    // The target is recorded before the null check, so a view built without attributes still
    // counts as styled.
    lastStyledTargets.add(target);
    
      if (attrs != null) {
        // The platform resolves values from the explicit attributes first, then defStyleAttr from
        // the theme, then defStyleRes.
        TypedArray a = target.getContext().obtainStyledAttributes(attrs, attrsStyleable, defStyleAttr, defStyleRes);

            // Indices are positions in the attrsStyleable array and must stay in step with its
            // order; the -1 fallback is never returned, because hasValue has already confirmed a
            // value.
            if (a.hasValue(0)) {
      target.zeroStroke = a.getDimensionPixelSize(0, -1);
            }

            if (a.hasValue(1)) {
      target.segmentStroke = a.getDimensionPixelSize(1, -1);
            }

            if (a.hasValue(2)) {
      target.outlierStroke = a.getDimensionPixelSize(2, -1);
            }

            if (a.hasValue(3)) {
      target.zeroColor = a.getColor(3, -1);
            }

            if (a.hasValue(4)) {
      target.segmentColor = a.getColor(4, -1);
            }

            if (a.hasValue(5)) {
      target.outlierColor = a.getColor(5, -1);
            }

            if (a.hasValue(6)) {
      target.zeroInset = a.getDimensionPixelSize(6, -1);
            }

            if (a.hasValue(7)) {
      target.segmentInset = a.getDimensionPixelSize(7, -1);
            }

            if (a.hasValue(8)) {
      target.outlierInset = a.getDimensionPixelSize(8, -1);
            }

            if (a.hasValue(9)) {
      target.dotSize = a.getDimensionPixelSize(9, -1);
            }

            if (a.hasValue(10)) {
      target.dotSpacing = a.getDimensionPixelSize(10, -1);
            }

            if (a.hasValue(11)) {
      target.legendColor = a.getColor(11, -1);
            }

            if (a.hasValue(12)) {
      target.markerRadius = a.getDimensionPixelSize(12, -1);
            }

            if (a.hasValue(13)) {
      target.zeroDots = a.getInteger(13, -1);
            }

            if (a.hasValue(14)) {
      target.segmentDots = a.getInteger(14, -1);
            }

            if (a.hasValue(15)) {
      target.outlierDots = a.getInteger(15, -1);
            }

            if (a.hasValue(16)) {
      target.daysBefore = a.getInt(16, -1);
            }

            if (a.hasValue(17)) {
      target.daysAfter = a.getInt(17, -1);
            }

            if (a.hasValue(18)) {
      target.zeroSpan = a.getInt(18, -1);
            }

            if (a.hasValue(19)) {
      target.outlierSpan = a.getInt(19, -1);
            }

            if (a.hasValue(20)) {
      target.arrowColor = a.getColor(20, -1);
            }

            if (a.hasValue(21)) {
      target.arrowSize = a.getDimensionPixelSize(21, -1);
            }

            if (a.hasValue(22)) {
      target.titleColor = a.getColor(22, -1);
            }

            if (a.hasValue(23)) {
      // Text sizes use getDimension, which keeps the fractional pixel value that
      // getDimensionPixelSize would turn into whole pixels.
      target.titleSize = a.getDimension(23, -1F);
            }

            if (a.hasValue(24)) {
      target.labelColor = a.getColor(24, -1);
            }

            if (a.hasValue(25)) {
      target.labelSize = a.getDimension(25, -1F);
            }
        // Recycled only after the last read, since a recycled TypedArray must not be read again.
        a.recycle();
      }
      
  }
  
  protected boolean hasStyled(T target) {
    return lastStyledTargets.contains(target);  
  }
}
