/*
 * Page that asks when a headache attack ended. A selector offers "not yet", preset times relative
 * to now and "other time"; "other time", and any case where the presets cannot be used, shows a
 * block with date, hour and minute pickers. The next button either moves on for "not yet" or
 * builds an end time, checks it against the attack start, overlapping attacks and the current
 * time, and saves the interval. onSaveRecord writes the interval, and dismissWaitDialog then moves
 * the app day to the entry and continues.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.ui.picker.ListPicker;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.picker.TwoDigitPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.ui.selector.MsenseSelector;
import com.vallalix.android.m_sense.ui.selector.SelectorListener;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class MigraineEndTimeFragment extends FactorInputFragment {
	private static final String TAG = MigraineEndTimeFragment.class.getSimpleName();

	/**
	 * Holds the label string currently chosen; it is compared with the label strings via equals.
	 */
	private String selectedOption;
	private View endTimeBlock;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		endTimeBlock = view.findViewById(R.id.timepicker_migraine_attack_end_block);

		final MsenseSelector selector = (MsenseSelector) getRootView().findViewById(R.id.select_preselected_end_time_block);

		final String NotYetString = getContext().getString(R.string.select_time_not_yet);
		final String NowString = getContext().getString(R.string.select_time_now);
		final String min15String = getContext().getString(R.string.select_time_15min_ago);
		final String min30String = getContext().getString(R.string.select_time_30min_ago);
		final String hour1String = getContext().getString(R.string.select_time_1h_ago);
		final String OtherString = getContext().getString(R.string.select_time_other_time);
		String[] endTimes = {NotYetString, NowString, min15String, min30String, hour1String, OtherString};
		// Copied into an ArrayList because the list returned by Arrays.asList has a fixed size,
		// and preset labels are removed from it below.
		List<String> labels = new ArrayList<>(Arrays.asList(endTimes));

		SelectorListener presetEndTimeListener = new SelectorListener() {
			@Override
			public void onItemSelected(Object item) {
				// Reselecting the current option changes nothing.
				if (!item.equals(selectedOption)) {
					selectedOption = (String) item;

					if (item.equals(OtherString)) {
						// Choosing "other time" hides the selector and shows the picker block;
						// every other choice hides the block.
						selector.setVisibility(View.GONE);
						 endTimeBlock.setVisibility(View.VISIBLE);
					} else {
						endTimeBlock.setVisibility(View.GONE);
					}
				}
			}
		};

		final LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
		// Both today and now use the app time zone, which matches the times built when the button
		// is clicked.
		final DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());

		final Headache headache = FactorManager.getInstance().getHeadache();
		final FactorQty qty = getCurrentQty();
		// Multi-day attacks skip the presets and always use the picker block.
		if (!qty.isMultiDay()) {
			boolean freeButtonAvailable = true;
			// Checks whether another attack lies between this attack's begin and now, excluding
			// this quantity's own id. Any overlap makes the presets unusable, so the picker block
			// is forced.
			List<FactorQty> overlapping = headache.findOverlapping(qty.getBegin(), now, qty.getFactorQtyId(), null);
			if (!overlapping.isEmpty()) {
				freeButtonAvailable = false;
			} else {
				// Drop the preset options that coincide with the attack start.
				for (DateTime nowOpt : new DateTime[]{now, now.minusMinutes(15), now.minusMinutes(30), now.minusHours(1)}) {
					// A preset is dropped when the attack begins after it, which would end the
					// attack before it started. Example: an attack that began 20 minutes ago keeps
					// "now" and "15 min ago" but loses "30 min ago" and "1 h ago".
					if (isStartedBy(qty, nowOpt)) {
						if (nowOpt.isEqual(now)) {
							labels.remove(NowString);
						} else if (nowOpt.isEqual(now.minusMinutes(15))) {
							labels.remove(min15String);
						} else if (nowOpt.isEqual(now.minusMinutes(30))) {
							labels.remove(min30String);
						} else if (nowOpt.isEqual(now.minusHours(1))) {
							labels.remove(hour1String);
						}
					}
				}
			}

			if (freeButtonAvailable) {
				selector.setVisibility(View.VISIBLE);
				endTimeBlock.setVisibility(View.GONE);
				selectedOption = NotYetString;
			} else {
				selector.setVisibility(View.GONE);
				endTimeBlock.setVisibility(View.VISIBLE);
				selectedOption = OtherString;
			}
		} else {
			selector.setVisibility(View.GONE);
			endTimeBlock.setVisibility(View.VISIBLE);
			selectedOption = OtherString;
		}

		// Only the labels that remain are offered, with the option chosen above preselected.
		selector.setItems(labels.toArray(), presetEndTimeListener);
		selector.setSelected(selectedOption);

		List<LocalDate> dates = new ArrayList<>();
		LocalDate firstDate = qty.getBegin().toLocalDate();
		// Offers dates from 15 days before the attack's begin date to 15 days after it, stopping
		// at today. Example: a begin date 3 days ago gives offsets -15 through +3, which is 19
		// dates.
		for (int i = -15; i <= 15; i++) {
			LocalDate date = firstDate.plusDays(i);
			if (date.isAfter(today)) {
				break;
			}
			dates.add(date);
		}
		List<String> dateLabels = new ArrayList<>();
		for (LocalDate date : dates) {
			dateLabels.add(date.toString("dd. MMM"));
		}
		MsenseNumberPicker dayPicker = (MsenseNumberPicker) view.findViewById(R.id.datepicker_migraine_attack_end);
		// The picker is excluded from its parent's state dispatch but still saves its own state.
		dayPicker.setSaveFromParentEnabled(false);
		dayPicker.setSaveEnabled(true);
		final ListPicker datePicker = new ListPicker(dayPicker, dateLabels, dates);
		// Preselects the stored end date in the list.
		datePicker.setIndex(dates.indexOf(qty.getEnd().toLocalDate()));

		MsenseNumberPicker timePicker = (MsenseNumberPicker) view.findViewById(R.id.timepicker_migraine_attack_end_hours);
		MsenseNumberPicker minutePicker = (MsenseNumberPicker) view.findViewById(R.id.timepicker_migraine_attack_end_minutes);

		// The maximum values 23 and 59 bound the hour and minute pickers, and both start at the
		// stored end time.
		final TwoDigitPicker hourPicker = new TwoDigitPicker(timePicker, 23, qty.getEnd().getHourOfDay());
		final TwoDigitPicker minsPicker = new TwoDigitPicker(minutePicker, 59, qty.getEnd().getMinuteOfHour());

		((MsenseButtonGrass)nextButton).setText(R.string.button_set_time);

		// The button acts on the option selected at the moment it is clicked.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTime endTime;
				final DateTime startTime;
				if (NotYetString.equals(selectedOption)) {
					// "Not yet" saves nothing and moves straight on.
					goNext();
				} else {
					// isShown is true only when the block and all of its ancestors are visible,
					// which ties the choice of source to what the user sees.
					if (endTimeBlock.isShown()) {
						int hours = hourPicker.getValue();
						int minutes = minsPicker.getValue();
						// The end time is the chosen date at start of day in the app zone, with
						// the picked hour and minute applied.
						endTime = ((LocalDate) datePicker.getSelectedValue()).toDateTimeAtStartOfDay(MsenseApplication.getAppTimeZone()).withHourOfDay(hours).withMinuteOfHour(minutes);
					} else {
						// Presets are measured from the time of the click, not from when the view
						// was set up.
						DateTime selectedNowOpt = DateTime.now(MsenseApplication.getAppTimeZone());
						if (selectedOption.equals(NowString)) {
							endTime = selectedNowOpt.minusMinutes(0);
						} else if (selectedOption.equals(min15String)) {
							endTime = selectedNowOpt.minusMinutes(15);
						} else if (selectedOption.equals(min30String)) {
							endTime = selectedNowOpt.minusMinutes(30);
						} else if (selectedOption.equals(hour1String)) {
							endTime = selectedNowOpt.minusMinutes(60);
						} else {
							throw new IllegalStateException("No selector selected. This should not happen.");
						}
					}
					startTime = qty.getBegin();
					// The end must be strictly after the start; an end equal to the start is
					// rejected.
					if (endTime.isBefore(startTime) || endTime.isEqual(startTime)) {
						ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attack_end_before_start, ToastUtil.DURATION_LONG);
					} else {
						// Overlap is checked again with the real end time, which may differ from
						// now.
						List<FactorQty> overlapping = FactorManager.getInstance().getHeadache().findOverlapping(startTime, endTime, qty.getFactorQtyId(), null);
						if (!overlapping.isEmpty()) {
							ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attacks_collide, ToastUtil.DURATION_LONG);
						} else {
							DateTime currentTime = DateTime.now(MsenseApplication.getAppTimeZone());
							// A start in the future is reported before an end in the future.
							if (currentTime.isBefore(startTime)) {
								ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attack_start_in_future, ToastUtil.DURATION_LONG);
							} else if (currentTime.isBefore(endTime)) {
								ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attack_end_in_future, ToastUtil.DURATION_LONG);
							} else {
								// endTime is assigned in several branches, so it is not
								// effectively final; this final copy lets the anonymous SaveParams
								// capture it.
								final DateTime endCopy =endTime;
								BaseSaveFragment.SaveParams params = new BaseSaveFragment.SaveParams() {{
									startDate = startTime;
									endDate = endCopy;
								}};
								save(params);
							}
						}
					}
				}
			}
		});
	}

	private boolean isStartedBy(FactorQty qty, DateTime date) {
		// True when the attack begins after the given time.
		return qty.getBegin().isAfter(date);
	}

	@Override
	protected void onQtyUpdated() {
		super.onQtyUpdated();
		View view = getRootView();
		if (view == null) {
		}
	}

	@Override
	public void refreshContent() {
		super.refreshContent();
		View view = getRootView();
		if (view == null) {
		}
	}

	@Override
	protected View createBaseView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.factorinput_migraine_questionaire, container, false);
	}

	@Override
	protected View createControl(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.factorinput_migraine_endtime_inputcontrol, container, false);
	}


	@Override
	protected View createBottomNavigation(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.factorinput_bottom_navigation_twobuttons, container, false);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.headache_questionaire_fragment_title_endtime);
	}

	@Override
	protected String getInstruction() {
		return getString(R.string.headache_questionaire_fragment_instruction_endtime_present);
	}

	@Override
	protected void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper dbWrapper, BaseSaveFragment.SaveParams params) {
		FactorQty qty = getCurrentQty();
		// Stores the begin and end validated in the click handler on the current quantity and
		// saves it.
		qty.setInterval(params.startDate, params.endDate);
		qty.saveNow(true, dbWrapper);
	}

	@Override
	protected void dismissWaitDialog(boolean isSaveOperation) {
		// Whenever the dialog is dismissed while the fragment is attached, the app day moves to
		// the entry and the flow advances, whatever the value of isSaveOperation.
		super.dismissWaitDialog(isSaveOperation);
		if (getContext() != null) {
			MsenseApplication app = (MsenseApplication) getContext().getApplicationContext();
			FactorQty qty = getCurrentQty();
			app.setDayFromEntry(qty);
			goNext();
		}
	}
}
