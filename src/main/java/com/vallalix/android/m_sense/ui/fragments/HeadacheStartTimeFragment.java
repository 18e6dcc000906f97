/*
 * Questionnaire page where the start of a headache attack is chosen from a short list of days plus
 * hour and minute wheels. The pickers are filled from the current quantity's begin. Pressing the
 * next button builds the new start in the app time zone and checks it. It is rejected with a toast
 * if it overlaps another attack, is not before the end of a multi-day attack, or lies in the
 * future; otherwise save is called. Within the save, onSaveRecord writes the begin, and
 * dismissWaitDialog then updates the application's day and moves to the next page.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.picker.ListPicker;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.picker.TwoDigitPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class HeadacheStartTimeFragment extends FactorInputFragment {

    private static final String TAG = HeadacheStartTimeFragment.class.getSimpleName();


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());

        final FactorQty factorQty = getCurrentQty();
        final List<LocalDate> list = new ArrayList<LocalDate>();

        // candidate days around the current start day
        LocalDate currentLocalDate = factorQty.getBegin().toLocalDate();
        // Offers up to eleven days, from five before to five after the current start day, and
        // stops at the first day after today. Example: a start two days ago gives eight days, the
        // last of which is today.
        for (int i = -5; i < 6; i++) {
            LocalDate otherDate = currentLocalDate.plusDays(i);
            if (otherDate.isAfter(today)) {
                break;
            }
            list.add(otherDate);
        }

        final List<String> dateStringList = new ArrayList<String>();
        for (LocalDate localDate : list) {
            // Labels show the day of month and then the short month name. The label list and the
            // date list are built in the same order, so index i in each refers to the same day.
            dateStringList.add(localDate.toString("dd. MMM"));
        }
        MsenseNumberPicker datePicker = (MsenseNumberPicker) v.findViewById(R.id.datepicker_migraine_attack_start);
        // Keeps this picker out of the parent's automatic state save and restore, while it still
        // saves its own state.
        datePicker.setSaveFromParentEnabled(false);
        datePicker.setSaveEnabled(true);

        final ListPicker dateListPicker = new ListPicker(datePicker, dateStringList, list);
        // Preselects the current start day in the list.
        dateListPicker.setIndex(list.indexOf(factorQty.getBegin().toLocalDate()));

        MsenseNumberPicker hourPicker = (MsenseNumberPicker) v.findViewById(R.id.timepicker_migraine_attack_start_hours);
        MsenseNumberPicker minutePicker = (MsenseNumberPicker) v.findViewById(R.id.timepicker_migraine_attack_start_minutes);

        // The hour wheel goes up to 23 and the minute wheel up to 59; both start at the current
        // begin.
        final TwoDigitPicker hoursPicker = new TwoDigitPicker(hourPicker, 23, factorQty.getBegin().getHourOfDay());
        final TwoDigitPicker minutesPicker = new TwoDigitPicker(minutePicker, 59, factorQty.getBegin().getMinuteOfHour());

        ((MsenseButtonGrass) nextButton).setText(R.string.button_set_time);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int newHour = hoursPicker.getValue();
                int newMinute = minutesPicker.getValue();
                LocalDate value = (LocalDate) dateListPicker.getSelectedValue();
                // Example: the selected day with hour 8 and minute 5 becomes 08:05 on that day in
                // the app time zone.
                final DateTime newStartDateTime = value.toDateTimeAtStartOfDay(MsenseApplication.getAppTimeZone()).withHourOfDay(newHour).withMinuteOfHour(newMinute);

                // do not allow two attacks to overlap
                List<FactorQty> overlappingResult = FactorManager.getInstance().getHeadache().findOverlapping(newStartDateTime, factorQty.getEnd(), factorQty.getFactorQtyId(), null);
                // The overlap check uses the new start with the unchanged end, and passes this
                // entry's own id.
                if (!overlappingResult.isEmpty()) {
                    ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attacks_collide, ToastUtil.DURATION_LONG);
                    return;
                }

                // the start must not lie after the end of a multi-day attack
                DateTime factorQtyEnd = factorQty.getEnd();

                // A start equal to the end is also rejected, for example an end at 14:00 and a new
                // start at 14:00. For an entry that is not multi-day, the end is not compared.
                if (factorQty.isMultiDay() && (factorQtyEnd.isBefore(newStartDateTime) || factorQtyEnd.isEqual(newStartDateTime))) {
                    ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attack_start_after_end, ToastUtil.DURATION_LONG);
                    return;
                }

                // do not allow times in the future
                if (DateTime.now(MsenseApplication.getAppTimeZone()).isBefore(newStartDateTime)) {
                    ToastUtil.showToastWithDuration(getContext(), R.string.report_migraine_msg_attack_start_in_future, ToastUtil.DURATION_LONG);
                    return;
                }

                // Anonymous subclass whose initializer block fills in only startDate.
                BaseSaveFragment.SaveParams params = new BaseSaveFragment.SaveParams() {
                    {
                        startDate = newStartDateTime;
                    }
                };

                save(params);
            }
        });
    }



    @Override
    protected void onSaveRecord(Handler uiHandler, DatabaseWrapper database, BaseSaveFragment.SaveParams params) {

        // Runs during the save with the supplied database; only the begin is changed.
        FactorQty msenseQuantity = getCurrentQty();
        msenseQuantity.setBegin(params.startDate);
        msenseQuantity.saveNow(true, database);

    }

    @Override
    protected void dismissWaitDialog(boolean success) {
        super.dismissWaitDialog(success);
        ((MsenseApplication) getContext().getApplicationContext()).setDayFromEntry(getCurrentQty());
        goNext();
    }

    @Override
    protected View createBaseView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.factorinput_migraine_questionaire, parent, false);
    }

    @Override
    protected View createControl(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.factorinput_migraine_starttime_inputcontrol, parent, false);
    }

    @Override
    protected View createBottomNavigation(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.factorinput_bottom_navigation_twobuttons, parent, false);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.headache_questionaire_fragment_title_starttime);
    }

    @Override
    protected String getInstruction() {
        return getString(R.string.headache_questionaire_fragment_instruction_starttime_present);
    }
}
