/*
 * Records one night's sleep for the selected day as start and end times on two scrolling pickers,
 * stored as the interval of a single quantity under the day's record. setupPickers builds the
 * picker value lists in a zone taken from the stored record or the app default. It also wires
 * callbacks that keep the end after the start. When a picker settles, validateAndSave rejects
 * overlaps and out-of-range times, then passes the pair to the inherited save in a SaveParams, and
 * onSaveRecord writes that interval. refreshPickers and the day labels read back the stored
 * quantity, which getOrCreateSleepFactor supplies as the day's first child or a new one.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.presets.HoursMinutesFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.TotalDurationFactor;
import com.vallalix.android.m_sense.ui.picker.DateTimePicker;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Period;

public class SleepFactorInputFragment extends GraphInputFragment {

    private static final String TAG = SleepFactorInputFragment.class.getSimpleName();


    private DateTimePicker startPicker;
    private DateTimePicker endPicker;

    private MsenseNumberPicker startPickerView;
    private MsenseNumberPicker endPickerView;

    private TextView startDayLabel;
    private TextView endDayLabel;

    /**
     * The zone is fixed in setupPickers, and every picker value and day label is computed in it.
     */
    private DateTimeZone zone;
    /**
     * One picker step, built from the sleep-time factor's step size in milliseconds; a step of
     * 900000 ms gives 15-minute entries.
     */
    private Period stepPeriod;

    /**
     * Default selections of 23:00 on the evening before and 07:00, which refreshPickers applies
     * before any stored times.
     */
    private DateTime startPickerValue;
    private DateTime endPickerValue;

    private ImageView setIcon;
    private ImageView unsetIcon;

    public SleepFactorInputFragment(){

    }

    @Override
    public com.vallalix.android.m_sense.data.model.factor.ModelEntry getFactor() {

        return getSleepFactor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSaveRecord(Handler hand, DatabaseWrapper wrapper, SaveParams param) {

        // The interval goes onto the existing child quantity, or onto a new one if the day has
        // none yet.
        FactorQty factorQty = getOrCreateSleepFactor();
        factorQty.setInterval(param.startDate, param.endDate);
        factorQty.saveNow(true, wrapper);
    }

    @Override
    protected int getControlLayoutId() {

        return R.layout.factorinput_sleep_inputcontrol;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setIcon = (ImageView) rootView.findViewById(R.id.sleep_timepicker_icon_set);
        unsetIcon = (ImageView) rootView.findViewById(R.id.sleep_timepicker_icon_unset);

        // stepPeriod must be set before setupPickers, whose loops advance by it. A step size of
        // zero would keep those loops from ever ending.
        HoursMinutesFactor sleepFactor = (HoursMinutesFactor) FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_sleep_time));
        stepPeriod = Period.millis((int) sleepFactor.stepSize());

        startPickerView = (MsenseNumberPicker) rootView.findViewById(R.id.sleep_timepicker_start);
        endPickerView = (MsenseNumberPicker) rootView.findViewById(R.id.sleep_timepicker_end);

        startDayLabel = (TextView) rootView.findViewById(R.id.sleep_start_daytextview);
        endDayLabel = (TextView) rootView.findViewById(R.id.sleep_end_daytextview);

        setupPickers();

        return rootView;
    }

    private void setupPickers(){

        FactorQty sleepFactor = getOrCreateSleepFactor();

        // A new quantity uses the app zone; a stored one keeps the zone of its own begin time, so
        // the pickers show the times as they were entered.
        if(sleepFactor.isNew()) {
            zone = MsenseApplication.getAppTimeZone();
        } else {
            zone = sleepFactor.getBegin().getZone();
        }

        LocalDate date = getDay();
        DateTime midnight = date.toDateTimeAtStartOfDay(zone);

        // The start picker runs inclusively from noon the day before to noon of the day. At
        // 15-minute steps that is 97 entries, and 12:00 appears as both the first and the last
        // label.
        DateTime endOfStartpicker = midnight.plusHours(12);
        DateTime startOfStartpicker = midnight.minusHours(12);

        List<String> startPickerLabels = new ArrayList<>();
        List<DateTime> startPickerValues = new ArrayList<>();
        while(!startOfStartpicker.isAfter(endOfStartpicker)) {
            startPickerLabels.add(startOfStartpicker.toString("HH:mm"));
            startPickerValues.add(startOfStartpicker);
            startOfStartpicker = startOfStartpicker.plus(stepPeriod);
        }

        DateTime startOfEndpicker = date.toDateTimeAtStartOfDay(zone);
        // plusHours adds elapsed time, so on a day with a daylight saving switch the last end
        // entry reads 23:00 or 01:00 instead of 00:00.
        DateTime endOfEndpicker = startOfEndpicker.plusHours(24);

        List<String> endPickerLabels = new ArrayList<>();
        List<DateTime> endPickerValues = new ArrayList<>();
        while(!startOfEndpicker.isAfter(endOfEndpicker)) {
            endPickerLabels.add(startOfEndpicker.toString("HH:mm"));
            endPickerValues.add(startOfEndpicker);
            startOfEndpicker = startOfEndpicker.plus(stepPeriod);
        }

        // Show a notice if the zone offset differs between 12 hours before and after midnight (daylight saving switch)
        if(zone.getOffset(midnight.minusHours(12).getMillis()) != zone.getOffset(midnight.plusHours(12).getMillis())) {

            // graphRootView comes from the inherited view setup. The notice is made visible here
            // only when the offsets differ.
            graphRootView.findViewById(R.id.sleeptime_fragment_timezone_info_icon).setVisibility(View.VISIBLE);

            TextView timeZoneTextVisisble = (TextView) graphRootView.findViewById(R.id.sleeptime_fragment_timezone_info_text);


            // The two dates are the days holding noon before and noon after midnight, that is, the
            // day before and the chosen day.
            String textDST = getString(R.string.factorinput_daylight_saving_info,
                    midnight.minusHours(12).toLocalDate().toString("dd. MMMM"),
                    midnight.plusHours(12).toLocalDate().toString("dd. MMMM"));

            timeZoneTextVisisble.setText(textDST);

            timeZoneTextVisisble.setVisibility(View.VISIBLE);

        }

        startPickerValue = midnight.minusHours(1);
        endPickerValue = midnight.plusHours(7);



        // While scrolling, only the start label is updated. Once settled, the end is pushed
        // forward if needed, and then the pair is validated.
        DateTimePicker.ScrollCallback startPickerCallback = new DateTimePicker.ScrollCallback(){

            @Override
            public void onValueChanging() {
                updateStartDayText(startDayLabel);
            }

            @Override
            public void onValueSettled() {

                DateTime newStartTime = startPicker.getSelectedDate();
                DateTime newEndTime = endPicker.getSelectedDate();

                // If start after end, increase end to one step after start
                if(!newEndTime.isAfter(newStartTime)){
                    // For example, with a start of 08:00, an end of 07:00 and 15-minute steps, the
                    // end moves to 08:15. Even the last start value of 12:00 gives 12:15, which
                    // lies inside the end picker's range.
                    newEndTime = newStartTime.plus(stepPeriod);
                    endPicker.selectDate(newEndTime);
                    updateEndDayText(endDayLabel);
                }

                validateAndSave(newStartTime, newEndTime);
            }

        };

        DateTimePicker.ScrollCallback endPickerCallback = new DateTimePicker.ScrollCallback(){

            @Override
            public void onValueChanging() {

                updateEndDayText(endDayLabel);
            }

            @Override
            public void onValueSettled() {

                DateTime newStartTime = startPicker.getSelectedDate();
                DateTime newEndTime = endPicker.getSelectedDate();

                // If end before start, decrease start to one step before end
                if(!newEndTime.isAfter(newStartTime)){
                    // For example, with an end of 00:00 and a start of 01:00, the start moves back
                    // to 23:45 on the day before, which lies inside the start picker's range.
                    newStartTime = newEndTime.minus(stepPeriod);
                    startPicker.selectDate(newStartTime);
                    updateStartDayText(startDayLabel);
                }

                validateAndSave(newStartTime, newEndTime);
            }

        };

        // The callbacks read the startPicker and endPicker fields, which are assigned here; the
        // callbacks run only when a picker scrolls. A day change rebuilds both pickers with new
        // lists.
        startPicker = new DateTimePicker(startPickerView, startPickerLabels, startPickerValues, startPickerCallback);
        endPicker = new DateTimePicker(endPickerView, endPickerLabels, endPickerValues, endPickerCallback);


    }

    @Override
    public void onDayChanged(LocalDate newDay) {
        super.onDayChanged(newDay);
        if(this.getDay() != null && getSleepFactor() != null){
            setupPickers();
        }
    }

    /**
     * Saves only when findOverlaps reports no overlap with other records and the times lie within
     * the checked ranges of the day's record; otherwise the pickers are reset or a warning is
     * logged.
     */
    private void validateAndSave(DateTime newStartDate, DateTime newEndDate) {

        // Overlaps are searched for the candidate interval against other stored records, with null
        // as the third argument.
        List<FactorQty> conflicts = getOrCreateSleepFactor()
                .findOverlaps(newStartDate, newEndDate, null);

        if(!conflicts.isEmpty()){
            // Change the user given input
            ToastUtil.showToast(getContext(), R.string.toast_sleep_conflict);
            // Passing true resets the pickers to the stored interval, or to the defaults,
            // discarding the user's scroll.
            refreshAfterChange(true);

        } else {

            // The picked times must lie near the stored interval of the day
            FactorQty dayNode = createFactorModel(getDay());
            final DateTime currentStart = dayNode.getBegin();
            final DateTime currentEnd = dayNode.getEnd();

            // Local date-times keep zone offsets out of the count, and hoursBetween truncates, so
            // a gap of 12h59m counts as 12 and passes.
            int datePickerStartHours = Math.abs(Hours.hoursBetween(newStartDate.toLocalDateTime(), currentStart.toLocalDateTime()).getHours());

            if(datePickerStartHours > 12) {
                // NonFatalWarning is constructed only for what its constructor does; the instance
                // is not kept.
                new NonFatalWarning(TAG, "Time picker start time (" + newStartDate.toString() + ") not in range for day sleep qty (" + dayNode.toString() + ")");
                ToastUtil.showToast(getContext(), R.string.toast_contact_support);
                return;
            }

            // The sign matters here: the value is positive when the record ends later than the
            // picked end. If the record ends at 00:00 of the next day, a pick of 07:00 gives 17
            // and passes, while a pick after the record's end is negative and is rejected.
            int datePickerEndHours = Hours.hoursBetween(newEndDate.toLocalDateTime(), currentEnd.toLocalDateTime()).getHours();

            if(datePickerEndHours < 0 || datePickerEndHours > 24) {
                new NonFatalWarning(TAG, "Time picker end time (" + newEndDate.toString() + ") not in range for day sleep qty (" + dayNode.toString() + ")");
                ToastUtil.showToast(getContext(), R.string.toast_contact_support);
                return;
            }

            // The double-brace initializer sets fields on an anonymous SaveParams; the captured
            // parameters are never reassigned, so they are effectively final.
            save(new SaveParams() {{ startDate = newStartDate; endDate = newEndDate; }});
            // Passing false leaves the pickers where the user put them and runs only the base
            // refresh.
            refreshAfterChange(false);


        }
    }

    // Update bottom text of start side, displaying the correct date as sleep could partially be from yesterday or tomorrow
    private void updateStartDayText(TextView label) {

        LocalDate today = LocalDate.now(zone);

        // Relative words appear only when the chosen day is today in the picker zone; any other
        // day shows the picked date as day and short month.
        if(today.isEqual(getDay())) {
            // Sleep is from yesterday and today
            if(today.isAfter(startPicker.getSelectedDate().toLocalDate())) {
                // A start before today reads "Gestern", and a start on today reads "Heute".
                label.setText("Gestern");
            } else {
                label.setText("Heute");
            }
        } else {
            // Show date for normal graph input
            label.setText(startPicker.getSelectedDate().toLocalDate().toString("dd. MMM"));
        }
    }

    // Update bottom text of end side, displaying the correct date as sleep could partially be from yesterday or tomorrow
    private void updateEndDayText(TextView label) {

        LocalDate today = LocalDate.now(zone);

        if(today.isEqual(getDay())) {
            // Sleep is from yesterday and today
            if(today.isEqual(endPicker.getSelectedDate().toLocalDate())) {
                label.setText("Heute");
            } else {
                label.setText("Morgen");
            }
        } else {
            // Show date for normal graph input
            label.setText(endPicker.getSelectedDate().toLocalDate().toString("dd. MMM"));
        }
    }

    public TotalDurationFactor getSleepFactor() {
        // The narrowing cast throws ClassCastException if the inherited factor is of any other
        // type.
        return (TotalDurationFactor) super.getFactor();
    }

    // Reload everything
    @Override
    protected void onAttackChanged() {

        // The base refresh still runs, because refreshAfterChange calls super.onAttackChanged
        // first.
        refreshAfterChange(true);
    }

    protected void refreshAfterChange(boolean selectDateTimes) {

        super.onAttackChanged();

        if(getFactor() == null) {
            return;
        }

        // Reset the date pickers to the current values
        if(selectDateTimes) {
            refreshPickers();
        }
    }

    /**
     * The defaults are selected first, so a new quantity shows 23:00 to 07:00. For a stored one, a
     * selectDate call that returns false leaves the default on that picker and logs a warning.
     */
    private void refreshPickers() {

        startPicker.selectDate(startPickerValue);
        endPicker.selectDate(endPickerValue);

        FactorQty factorQty = getOrCreateSleepFactor();

        if(factorQty.isNew()) {

            setIcon.setVisibility(View.INVISIBLE);
            unsetIcon.setVisibility(View.VISIBLE);

        } else {

            setIcon.setVisibility(View.VISIBLE);
            unsetIcon.setVisibility(View.INVISIBLE);

            if(!startPicker.selectDate(factorQty.getBegin())){
                new NonFatalWarning(TAG, "Sleep start time picker could not be set to time " + factorQty.getBegin());
            }

            if(!endPicker.selectDate(factorQty.getEnd())) {
                new NonFatalWarning(TAG, "Sleep end time picker could not be set to time " + factorQty.getEnd());
            }

        }

        // Update the bottom info texts

        updateStartDayText(startDayLabel);
        updateEndDayText(endDayLabel);

    }


    /**
     * The day's record is queried again on every call, so callers always see the current stored
     * state. When the record has no children, a quantity is created from the sleep-time factor,
     * and callers tell it apart through isNew.
     */
    private FactorQty getOrCreateSleepFactor() {

        List<FactorQty> factorQtyList = createFactorModel(getDay())
                .getChildren((DatabaseWrapper) null);

        if (factorQtyList.isEmpty()) {

            return FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_sleep_time))
                    .createQuantity(createFactorModel(getDay()));
        } else {
            return factorQtyList.get(0);
        }
    }

}
