/*
 * Describes a duration factor whose value is computed from child quantities: computeValue sums the
 * millisecond spans of the multi-day children and stores the total on the parent. It keeps
 * DurationFactor's 0 to 24 hour range and hours-and-minutes text, but defaults to 8 hours and
 * charts in hours.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

public class TotalDurationFactor
  extends DurationFactor
  implements Storable
{
  /**
   * These fields hide DurationFactor's private fields of the same names, and only this class's
   * overrides read them. 28,800,000 ms is 8 hours.
   */
  private double defaultValue = 28800000.0D;
  private double stepSize = 900000.0D;

  public TotalDurationFactor(Factor factor) {
    super(factor);
  }

  @Override
  public void initialize(FactorManager manager) {

  }

  // Stores the sum of the children's durations; children without a duration are skipped.
  @Override
  public void computeValue(FactorQty parent, DatabaseWrapper database){

    List<FactorQty> qtys = parent.getChildren(database);
    // With no children the parent keeps its current value. With children but none of them
    // multi-day, sum stays null and the parent's value is cleared.
    if (!qtys.isEmpty()){
      Double sum = null;
      for (FactorQty qty : qtys){
        Double span = durationOf(qty);
        if (span != null){
          // Two spans of 3,600,000 and 1,800,000 ms give 5,400,000, which is shown as 1 hour and
          // 30 minutes.
          sum = sum != null ? sum + span : span;
        }
      }
      parent.setValue(sum);
    }
  }

  private Double durationOf(FactorQty qty){

    // The span is end minus begin in milliseconds, and only children for which isMultiDay() is
    // true have one.
    return qty.isMultiDay() ? Double.valueOf(qty.getEnd().getMillis() - qty.getBegin().getMillis()) : null;
  }

  @Override
  public double maxValue() {
    return 8.64E7D;
  }

  @Override
  public double minValue() {
    return 0.0D;
  }

  @Override
  public double stepSize() {
    return stepSize;
  }

  @Override
  public double defaultValue() {
    return defaultValue;
  }

  @Override
  public double adjustValue(double value) {
    // Divides by 3,600,000, so the result is hours: 5,400,000 ms gives 1.5,
    // matching the hours unit label.
    return value / 3600000.0D;
  }

  @Override
  public String getUnitLabel(Context context) {
    return context.getString(R.string.factor_unity_timescale_hours);
  }
}
