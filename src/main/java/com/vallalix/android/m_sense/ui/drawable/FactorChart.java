/*
 * Builds a multi-day chart for one factor from several drawables placed in five image views. The
 * graph drawable chosen by factor type goes in factorImage, the mean line in axisImage, the date
 * bar in barImage, the value text in dotImage, and axis labels in lineImage when bottomPadding is
 * positive. Daily values come from the factor's entries, while the axis range and mean come from
 * the shared HealthDataStore instance. Each setter pushes its value to the drawables, then reruns
 * part of the compute, invalidate and redraw chain; refreshAll runs the whole chain, including the
 * axis.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.vallalix.android.msense.R;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.CountFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.DurationFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.ToggleFactor;
import com.vallalix.android.m_sense.util.AxisScale;
import com.vallalix.android.m_sense.util.DensityUtil;
import com.vallalix.android.m_sense.util.FontManager;

import org.joda.time.LocalDate;

public class FactorChart {
	private static final String TAG = FactorChart.class.getSimpleName();

	private final Context context;
	
	private ImageView factorImage;
	private ImageView barImage;
	private ImageView lineImage;
	private ImageView axisImage;
	private ImageView dotImage;
	
	private final Typeface typeface;

	private final int startOffset;
	private final int leftPadding;
	/**
	 * Bottom padding; axis labels are only shown if it is greater than zero.
	 */
	private int bottomPadding;
	/**
	 * Data source.
	 */
	private HealthDataStore dataSource;
	/**
	 * The selected day.
	 */
	private LocalDate date;
	/**
	 * The factor currently drawn.
	 */
	private FactorBase factor;
	/**
	 * Number of days shown.
	 */
	private int dayCount;
	/**
	 * The control's current drawable. One of the following.
	 */
	private AnimatedGraphDrawable currentDrawable;
	/**
	 * The filled line graph drawable.
	 */
	private FilledLineGraphDrawable filledDrawable;
	private BarDrawable barDrawable;
	/**
	 * Drawable for toggle factors.
	 */
	private OutlineBarDrawable outlineBarDrawable;
	private BarGraphDrawable barGraphDrawable;
	private MinLineGraphDrawable minLineDrawable;
	private MeanLineDrawable meanDrawable;
	/**
	 * All measured values (value itself or Float.NaN for unset days). Length
	 * equals dayCount.
	 */
	private float[] values;
	/**
	 * Maximum value of axis.
	 */
	private float axisMax;
	/**
	 * Minimum value of axis.
	 */
	private float axisMin;
	/**
	 * Index of currently selected entry. This is the index for {@link #values}.
	 */
	private int selectedIndex;
	/**
	 * Index of the marked entry.
	 */
	private int markerIndex;
	/**
	 * The date bar drawable.
	 */
	private DateDrawable dateDrawable;
	/**
	 * The axis label drawable.
	 */
	private AxisDrawable axisDrawable;
	private ValueTextDrawable valueTextDrawable;

	public FactorChart(Context context, ImageView factorImage, ImageView barImage, ImageView lineImage, ImageView axisImage, ImageView dotImage, int bottomPadding, int startOffset, int leftPadding,
			FactorBase factor, LocalDate date, int dayCount, int selectedIndex, int markerIndex) {
		this.context = context;
		this.factorImage = factorImage;
		this.barImage = barImage;
		this.lineImage = lineImage;
		this.axisImage = axisImage;
		this.dotImage = dotImage;

		// startOffset, leftPadding and bottomPadding arrive in dp and are stored in pixels, which
		// is what every drawable receives.
		typeface = FontManager.getRegularTypeface(context);
		this.startOffset = DensityUtil.dpToPx(context, startOffset);
		this.leftPadding = DensityUtil.dpToPx(context, leftPadding);
		this.bottomPadding = DensityUtil.dpToPx(context, bottomPadding);
		this.dataSource = HealthDataStore.getInstance();
		// initDrawables must run before the setters below, because each of them dereferences the
		// drawables.
		initDrawables();
		
		// date and dayCount are assigned before setFactor because its refreshAll already reads
		// them. selectedIndex is still 0 at that point, until setSelectedIndex reruns the date
		// refresh.
		this.date = date;
		this.factor = factor;
		this.dayCount = dayCount;
		setFactor(factor);
		setDayCount(dayCount);
		setSelectedIndex(selectedIndex);
		setMarkerIndex(markerIndex); 
	}

	private void initDrawables() {
		// init animated graph drawables
		filledDrawable = new FilledLineGraphDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		barDrawable = new BarDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		outlineBarDrawable = new OutlineBarDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		barGraphDrawable = new BarGraphDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		minLineDrawable = new MinLineGraphDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		
		// init mean drawable
		meanDrawable = new MeanLineDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		axisImage.setImageDrawable(meanDrawable);

		// init date bar
		dateDrawable = new DateDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
		barImage.setImageDrawable(dateDrawable);
		
		// init value text
		valueTextDrawable = new ValueTextDrawable(context, bottomPadding, typeface);
		dotImage.setImageDrawable(valueTextDrawable);
		
		// init axis labels (if padding available)
		if (bottomPadding > 0) {
			axisDrawable = new AxisDrawable(context, startOffset, leftPadding, bottomPadding, typeface);
			lineImage.setImageDrawable(axisDrawable);
		}
	}

	public FactorBase getFactor() {
		return factor;
	}

	public void setFactor(FactorBase factor) {
		this.factor = factor;
		selectDrawable();
	}

	public LocalDate getStartDate() {
		// Returns the last day of the shown window, not its first. The selected day sits at
		// selectedIndex, so with dayCount 7 and selectedIndex 4 the window ends two days after
		// date.
		return date.plusDays(getDayCount() - getSelectedIndex() - 1);
	}

	public void setDate(LocalDate date) {
		this.date = date;
		refreshDate();
	}

	public int getDayCount() {
		return dayCount;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
		refreshCount();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// date stays the selected day, so changing the index shifts the whole window, and
		// refreshDate recomputes the values. This needs currentDrawable to have been chosen
		// already.
		this.selectedIndex = selectedIndex;
		filledDrawable.setSelectedIndex(selectedIndex);
		barDrawable.setSelectedIndex(selectedIndex);
		outlineBarDrawable.setSelectedIndex(selectedIndex);
		barGraphDrawable.setSelectedIndex(selectedIndex);
		minLineDrawable.setSelectedIndex(selectedIndex);
		meanDrawable.setSelectedIndex(selectedIndex);
		
		dateDrawable.setSelectedIndex(selectedIndex);
		valueTextDrawable.setSelectedIndex(selectedIndex);
		if (axisDrawable != null) {
			axisDrawable.setSelectedIndex(selectedIndex);
		}
		refreshDate();
	}

	public void setMarkerIndex(int markerIndex) {
		// Only passes the index on; no values are recomputed or invalidated here.
		this.markerIndex = markerIndex;
		filledDrawable.setTodayIndex(markerIndex);
		barDrawable.setTodayIndex(markerIndex);
		outlineBarDrawable.setTodayIndex(markerIndex);
		barGraphDrawable.setTodayIndex(markerIndex);
		minLineDrawable.setTodayIndex(markerIndex);
		meanDrawable.setTodayIndex(markerIndex);
		
		dateDrawable.setTodayIndex(markerIndex);
		valueTextDrawable.setTodayIndex(markerIndex);
		if (axisDrawable != null) {
			axisDrawable.setTodayIndex(markerIndex);
		}
	}
	
	/**
	 * Applies the given color to the current, date, axis and value text
	 * drawables.
	 *
	 * @param color
	 *            new color.
	 */
	public void setHighlight(int color) {
		// Only the graph drawable that is current at this call is recolored; the other graph
		// drawables keep their paints.
		currentDrawable.initPaints(color);
		dateDrawable.initPaints(color);
		if (axisDrawable != null) {
			axisDrawable.initPaints(color);
		}
		valueTextDrawable.initPaints(color);
	}
	
	 /**
	 * Selects the proper drawable for the current {@link #factor} and sets it
	 * to the image view.
	 */
	private void selectDrawable() {
		// The order of the checks sets precedence, and any factor matching none of them falls back
		// to the filled line graph.
		if (factor instanceof ToggleFactor) { 
			currentDrawable = outlineBarDrawable;
		} else if (factor instanceof CountFactor || factor instanceof IntakeFactor) {
			currentDrawable = barGraphDrawable;
		} else if (factor instanceof DurationFactor) {
			currentDrawable = minLineDrawable;
		} else {
			currentDrawable = filledDrawable;
		}
		factorImage.setImageDrawable(currentDrawable);
		// Marking the new drawable not ready makes updateFactorDrawable redraw it at once instead
		// of animating from the previous factor's values.
		currentDrawable.setReady(false);
		applyDayCount();
		refreshAll();
	}

	/**
	 * Called when {@link #dayCount} is changed. Recomputes the values and
	 * updates the other drawables.
	 */
	private void refreshCount() {
		// The day count reaches every drawable before the values array, which is sized from it, is
		// rebuilt. The axis is not recomputed, since it depends only on the factor's store
		// statistics.
		applyDayCount();
		currentDrawable.setReady(false);
		computeValues();
		invalidateBar();
		updateFactorDrawable();
		invalidateDots();
	}

	/**
	 * Propagates {@link #dayCount} to all drawables.
	 */
	private void applyDayCount() {
		filledDrawable.setDayCount(dayCount);
		barDrawable.setDayCount(dayCount);
		outlineBarDrawable.setDayCount(dayCount);
		barGraphDrawable.setDayCount(dayCount);
		minLineDrawable.setDayCount(dayCount);
		meanDrawable.setDayCount(dayCount);
		
		dateDrawable.setDayCount(dayCount);
		valueTextDrawable.setDayCount(dayCount);
		if (axisDrawable != null) {
			axisDrawable.setDayCount(dayCount);
		}
	}

	private void refreshDate() {
		currentDrawable.setReady(false);
		// The date bar receives the window's last day, as returned by getStartDate.
		dateDrawable.setDate(getStartDate());
		computeValues();
		invalidateBar();
		updateFactorDrawable();
		invalidateDots();
	}

	public void refreshAll() {
		computeValues();
		computeAxis();
		invalidateAxisLabels();
		invalidateBar();
		updateFactorDrawable();
		invalidateDots();
	}
	
	/**
	 * Computes the values shown for each day and the value text of the
	 * selected day.
	 */
	private void computeValues() {
		values = new float[getDayCount()];
		// Starts dayCount days before the last day and steps one day before each read, so index 0
		// gets the first day and index selectedIndex gets date. For example, with last day D+2 and
		// dayCount 7, the start is D-5, index 0 reads D-4 and index 4 reads D.
		LocalDate current = getStartDate().minusDays(getDayCount());
		for (int index = 0; index < getDayCount(); index++) {
			current = current.plusDays(1);
			FactorQty qty = getFactor().getEntry(current, null);
			Double value = qty.getValue();
			// Entries that are new or have no value become NaN, which marks them unset for the
			// graph drawables; the others pass through the factor's adjustValue.
			if (!qty.isNew() && value != null) {
				values[index] = (float) factor.adjustValue(value);
			} else {
				values[index] = Float.NaN;
			}
			// The value text is updated only when selectedIndex lies inside the window.
			if (index == selectedIndex) {
				valueTextDrawable.setValueText(getFactor().formatValue(qty, context));
			}
		}
	}

	/**
	 * Computes the axis range and labels from the factor's minimum and maximum
	 * and updates the mean line.
	 */
	private void computeAxis() {
		// Min, max and mean pass through the same adjustValue as the daily values, so they share
		// one scale.
		float min = (float) factor.adjustValue(dataSource.getMin(factor));
		float max = (float) factor.adjustValue(dataSource.getMax(factor));
		float mean = (float) factor.adjustValue(dataSource.getMean(factor));
		String[] labels;
		if (factor instanceof ToggleFactor) {
			// The toggle axis is fixed at 0 to 1 with six label slots: the "no" text in the
			// second, the "yes" text in the fifth, and the rest blank.
			labels = new String[] { "", context.getString(R.string.axis_yesno_no), "", "", context.getString(R.string.axis_yesno_yes), "" };
			axisMin = 0;
			axisMax = 1;
		} else {
			AxisScale.AxisLayout range = factor.range(min, max);
			labels = formatLabels(range);
			axisMin = (float) range.getMin();
			axisMax = (float) range.getMax();
		}
		meanDrawable.updateMeanY(mean, axisMin, axisMax);
		if (axisDrawable != null) {
			axisDrawable.setLabels(labels, factor.getAxisColor(context));
		}
	}

	private String[] formatLabels(AxisScale.AxisLayout range) {
		String[] labels = new String[range.getTickCount()];
		for (int i = 0; i < range.getTickCount(); i++) {
			// For example, min 0, spacing 2.5 and 5 ticks give "0", "3", "5", "8" and "10", since
			// Math.round rounds halves up.
			labels[i] = String.valueOf(Math.round(range.getMin() + i * range.getTickSpacing()));
		}
		return labels;
	}

	/**
	 * Updates the current {@link AnimatedGraphDrawable}.
	 */
	private void updateFactorDrawable() {
		String unsetLabel = context.getString(R.string.factor_unset);
		currentDrawable.setValues(values, axisMin, axisMax, factor.getColor2(), unsetLabel);
		// A ready drawable animates from its current values to the new ones over 300 ms, and
		// clearAnimation first cancels any animation still running on the view. A drawable that is
		// not ready just redraws. The mean line is redrawn either way.
		if (currentDrawable.isReady()) {
			Animation animation = currentDrawable.createAnimation();
			animation.setDuration(300L);
			factorImage.clearAnimation();
			factorImage.startAnimation(animation);
		} else {
			currentDrawable.invalidateSelf();
		}
		meanDrawable.invalidateSelf();
	}

	/**
	 * Invalidates the axis drawable if it exists.
	 */
	private void invalidateAxisLabels() {
		if (axisDrawable != null) {
			axisDrawable.invalidateSelf();
		}
	}

	private void invalidateBar() {
		dateDrawable.invalidateSelf();
	}

	private void invalidateDots() {
		valueTextDrawable.invalidateSelf();
	}
}
