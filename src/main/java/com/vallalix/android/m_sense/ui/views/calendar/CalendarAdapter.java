/*
 * Shows a scrolling calendar of week rows grouped under sticky month headers. setCenterDate makes
 * the last day of the centre month the end of the range, and rebuildWeeks cuts every day from a
 * fixed earliest date up to that end into rows that never cross a month boundary. It fills weeks,
 * weeksByStart and monthSummaries, which the binding methods and the lookups then read. Day cells
 * are drawn as StateBarDrawable levels computed from HealthDataStore day caches, and each header
 * shows month statistics that CalendarMonthSummary recomputes on every header bind. The selection
 * is held both in selectedDate and in the row's selected index, and is applied again after each
 * rebuild.
 */
package com.vallalix.android.m_sense.ui.views.calendar;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.DayCache;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.ui.drawable.StateBarDrawable;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FontManager;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;

/** A RecyclerView.Adapter that handles the calendar .
 * Apart from binding weeks to views, it also builds the list of weeks and month
 * summaries.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>{

    private static final String TAG = HealthDataStore.class.getSimpleName();
    /** Month summaries, keyed by the start of the month in milliseconds. */
    LongSparseArray<CalendarMonthSummary> monthSummaries;
    /**
     * Week rows in display order, oldest first; the adapter position is the index into this list.
     */
    List<CalendarWeek> weeks = new  ArrayList<>();
    /**
     * Maps the UTC midnight millis of every day placed in a row, not only its first day, to that
     * row, so findWeekPosition can look up any day of the row.
     */
    LongSparseArray<CalendarWeek> weeksByStart = new LongSparseArray<>();
    protected LocalDate centerDate=null;
    protected LocalDate bufferStart = null;
    protected LocalDate earliestDate = null;
    protected int bufferSize = 50;
    protected int bufferMonths = 50;
    /**
     * Last date passed to setSelectedDate; it is kept so the selection can be applied again to the
     * new week objects after a rebuild.
     */
    LocalDate selectedDate = null;
    /**
     * Passed to each StateBarDrawable created for a day cell.
     */
    int colorScheme;



    public CalendarAdapter(int colorScheme){
        this.colorScheme =colorScheme;
        // Stable ids come from getItemId, which uses the first day of each row; this differs
        // between rows because every day is placed in exactly one row.
        setHasStableIds(true);
        initEarliestDate();

    }

    /** Sets the date that is selected.
     */
    public void setSelectedDate(LocalDate date){
        // The old selection is cleared first, so the previous row loses its mark before the new
        // one is set; the week is passed as the payload to notifyItemChanged.
        if (this.selectedDate != null){
            int weekPos = findWeekPosition(this.selectedDate);
            if (weekPos != -1){
                CalendarWeek week = this.getWeek(weekPos);
                week.clearSelection();
                notifyItemChanged(weekPos,week);
            }
        }
        if (date != null){
            int weekPos = findWeekPosition(date);
            // A date outside the built range has no row (position -1) but is still stored in
            // selectedDate, so a later rebuild can select it.
            if (weekPos != -1){
                final CalendarWeek week = this.getWeek(weekPos);
                week.selectDay(date);
                notifyItemChanged(weekPos,week);
            }
            this.selectedDate = date;
        }
    }


    /** Walks backwards from the given position to the first position
     * that has the same header id.
     * @return the index of the first position with the same header id
     */
    public int findWeekStart(final int y){
        // For example, if rows 10 to 12 share a month, findWeekStart(12) compares rows 11 and 10,
        // stops at row 9 and returns 10.
        long weekKey = getHeaderId(y);
        int idx = y-1;
        int lastIdx = y;
        while (idx>=0 && getHeaderId(idx)==weekKey){
            lastIdx=idx;
            idx--;
        }
        return lastIdx;
    }

    /** Returns the first day of the week at the given position in milliseconds, used as stable id.
     * @param position The position in weeks for which we want the stable id
     */
    @Override
    public long getItemId(int position) {
        // Uses the UTC midnight of the row's first day, the same time base as the keys in
        // weeksByStart and monthSummaries.
        final long w = getWeek(position).firstDay.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
        return w;
    }

    private void initEarliestDate(){
        // Fixed start of the calendar; rebuildWeeks builds rows from this day onward.
        this.earliestDate = new LocalDate(1986,8,1);
    }

    public LocalDate getCenterDate() {
        return centerDate;
    }

    /** Sets the currently displayed date.
     * If the date differs from the current one, the weeks are rebuilt.
     */
    public void setCenterDate(LocalDate date){
        // Rebuilding only on a real change keeps repeated calls with the same date from replacing
        // every row and resetting the list.
        if (this.centerDate==null || !this.centerDate.equals(date)){
            centerDate =date;
            bufferStart = centerDate.plusDays(bufferMonths);
            // The buffer ends on the last day of the centre date's month, e.g. a centre date in
            // the middle of a 30-day month gives the 30th, so the final row group is always a
            // complete month.
            bufferStart = centerDate.plusMonths(1).withDayOfMonth(1).minusDays(1);
            Log.i(TAG,"first day in Buffer: "+bufferStart);
            rebuildWeeks(false);
        }
    }

    /**
     * Binds every week again, for new or changed data.
     */
    public void refreshWeeks() {
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the weeks and month summaries from the earliest date up to the buffer start.
     * @param reuse if false, the selection is restored and the adapter is notified
     */
    private void rebuildWeeks(boolean reuse) {
        LocalDate day;
        // All three collections are replaced rather than cleared, so lookups built earlier never
        // mix with the new rows.
        monthSummaries = new LongSparseArray<>();
        CalendarWeek week;
        int dayOfWeekIdx;
        long currentStart;
        boolean newStart = false;
        int month =0;
        int oldMonth = -1;
        //Constructs the weeks and month summaries for each day up to the buffer start
        int numDaysWithoutMonth =  Days.daysBetween(earliestDate, bufferStart).getDays();
        weeks = new ArrayList<>();
        weeksByStart = new LongSparseArray<>();
        // numDaysWithoutMonth counts down the days still to place, and each day is bufferStart
        // minus that count, so days are visited oldest first and the loop ends once bufferStart
        // itself has been placed.
        while(numDaysWithoutMonth >= 0){
            week = new CalendarWeek();
            // A slot takes the day only when the day's ISO weekday (Monday = 1) minus one equals
            // the slot index; otherwise the slot stays empty and the same day is tried at the next
            // slot.
            for (dayOfWeekIdx = 0; dayOfWeekIdx < 7 && numDaysWithoutMonth >= 0; dayOfWeekIdx++) {
                //The day that lies numDaysWithoutMonth days away from the buffer start
                day = bufferStart.minusDays(numDaysWithoutMonth);
                currentStart = weekStartMillis(day);

                // One summary per month start, so only the first day visited in each month creates
                // one.
                if (monthSummaries.get(currentStart)==null){
                    CalendarMonthSummary monthSummary= new CalendarMonthSummary(new LocalDate(currentStart, DateTimeZone.UTC));
                    monthSummaries.put(currentStart,monthSummary);
                }
                month = day.getMonthOfYear();
                // When the day's month differs from that of the last placed day, the rest of the
                // row is skipped without using up the day; e.g. if a month ends on a Tuesday, the
                // next Wednesday, the 1st, waits for the following row.
                if (oldMonth!=-1 && oldMonth!=month){
                    //A new month starts in the next week row
                    newStart = true;
                } else if (day.getDayOfWeek()-1==dayOfWeekIdx) {
                    week.days[dayOfWeekIdx]=day;
                    if (week.firstDay ==null){
                        week.firstDay = day;
                    }
                    week.lastDay = day;
                    // Every placed day points to this row, so any day of the row's month part can
                    // find it.
                    weeksByStart.put(day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(),week);
                    numDaysWithoutMonth--;
                    oldMonth=month;
                }
            }
            // A row whose slots were all skipped gets no first day and is dropped.
            if (week.firstDay!=null){
                // The slots are then refilled as a full Monday-to-Sunday run around firstDay, so
                // neighbouring-month days appear while firstDay and lastDay still mark only the
                // month's part; e.g. a firstDay in slot 2 (Wednesday) puts the Monday and Tuesday
                // before it in slots 0 and 1.
                for (dayOfWeekIdx = 0; dayOfWeekIdx<= week.firstDay.getDayOfWeek()-1; dayOfWeekIdx++){
                    week.days[dayOfWeekIdx]= week.firstDay.minusDays(week.firstDay.getDayOfWeek()-1-dayOfWeekIdx);
                }
                for (dayOfWeekIdx = 6; dayOfWeekIdx > week.firstDay.getDayOfWeek()-1; dayOfWeekIdx--){
                    week.days[dayOfWeekIdx]=(week.firstDay.plusDays(dayOfWeekIdx - (week.firstDay.getDayOfWeek() - 1)));
                }
                weeks.add(week);

            }
            // Accepts the new month for the next row, so that month's first day can be placed
            // there.
            if (newStart){
                oldMonth=month;
            }
        }
        // setSelectedDate runs against the new rows, so the stored selection reappears on the
        // matching new week object.
        if (!reuse){
            setSelectedDate(selectedDate);
            // The whole list was replaced, so the whole data set is reported as changed.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_week, parent,false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row's child
        // views are looked up again on each bind.
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header,parent,false);
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The root view of the header layout must be a CalendarHeader for this cast.
        CalendarHeader header = (CalendarHeader) holder.itemView;
        String month = getWeek(position).firstDay.toString("MMMM");
        String year = getWeek(position).firstDay.toString("yyyy");
        header.setMonth(month);
        header.setYear(year);
        // Header ids are month-start millis, the same keys as in monthSummaries, so this lookup
        // finds the summary for the row's month.
        long monthStart = getHeaderId(position);
        CalendarMonthSummary monthSummary = monthSummaries.get(monthStart);
        if (monthSummary!=null){
            // Statistics are recomputed from the data store on every header bind, so they follow
            // changes after refreshWeeks; the average duration is cut to whole hours.
            monthSummary.loadEntries();
            header.setPainIntensity(monthSummary.getAveragePainIntensity());
            header.setNumHeadacheDays(monthSummary.getHeadacheDays());
            header.setAttackDurationInHours((int) monthSummary.getAverageAttackDurationHours());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LinearLayout date_row = (LinearLayout) holder.itemView;
        final View firstSpacer = date_row.findViewById(R.id.calendar_first_week_spacer);
        final View lastSpacer = date_row.findViewById(R.id.calendar_last_week_spacer);
        final CalendarWeek week = getWeek(position);
        // The first spacer marks a row that starts a month, and the last spacer marks a row that
        // ends one, tested by whether the day after lastDay is the 1st.
        if (week.firstDay.getDayOfMonth() == 1){
            firstSpacer.setVisibility(View.VISIBLE);
        }else {
            firstSpacer.setVisibility(View.GONE);
        }
        if (week.lastDay.plusDays(1).getDayOfMonth() == 1){
            lastSpacer.setVisibility(View.VISIBLE);
        }else{
            lastSpacer.setVisibility(View.GONE);
        }
        // The order day1 to day7 matches the Monday-first indices of week.days.
        final View dayViews[] = new View[]{
                date_row.findViewById(R.id.day1),
                date_row.findViewById(R.id.day2),
                date_row.findViewById(R.id.day3),
                date_row.findViewById(R.id.day4),
                date_row.findViewById(R.id.day5),
                date_row.findViewById(R.id.day6),
                date_row.findViewById(R.id.day7)
        };
        //Set the Text on a calendar date label, if the day is already loaded in the datastore.
        DayCache dayCache;
        for (int idx=0; idx< 7; idx++){
            dayCache = HealthDataStore.getInstance().getDay(week.days[idx]);
            final View dayView = dayViews[idx];
            final String text;
            int level;
            // Each cell gets its drawable once and reuses it on later binds; the background must
            // be either unset or a StateBarDrawable.
            StateBarDrawable dayIcon = (StateBarDrawable) dayView.getBackground();
            if (dayIcon==null){
                dayIcon=createDayDrawable(holder.itemView.getContext());
                dayView.setBackground(dayIcon);
            }

            if (dayCache!=null){
                text=dayCache.getDate().getDayOfMonth()+"";
                level = 0;
                //Level bits: 16 has entries, 1 missing factor, 0x80 not in this week,
                //2 today, 4 after today, 8 before today, 0x20 selected
                if (dayCache.hasEntries()) {
                    level|=16;
                }
                if (dayCache.hasMissingFactor()){
                    level|= 1;
                }
                // Today is taken in the app's time zone, and the today, future and past bits are
                // decided against it.
                final LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
                // Slots holding a neighbouring month's day fall outside firstDay to lastDay and,
                // of the time bits, get only 0x80.
                if (!week.containsDate(dayCache.getDate())){
                    level|=0x80;
                } else if (dayCache.getDate().equals(today)){
                    level|=2;
                }
                else if (dayCache.getDate().compareTo(today)>0){
                    level|=4;
                }else{
                    level|=8;
                }
                // Selection is matched by slot index, so only the row whose index was set by
                // selectDay shows it.
                if (idx== week.selectedIndex){
                    level|=0x20;
                }
                if (!dayIcon.isVisible()){
                    dayIcon.setVisible(true,true);
                }
            }else {
                text = "";
                // A day without a cache gets level 64, empty text and a hidden drawable, so the
                // cell shows nothing until the data store has the day.
                level = 64;
                if (dayIcon.isVisible()){
                    dayIcon.setVisible(false,true);
                }
            }
            dayIcon.setText(text);
            dayIcon.setLevel(level);
        }
    }

    /**
     * Scales by screen density and passes the colour scheme plus a fixed list of palette colours;
     * the arguments are positional, so their order decides which colour fills which role.
     */
    private StateBarDrawable createDayDrawable(Context context){
        final float scaleFactor = context.getResources().getDisplayMetrics().density;
        return new StateBarDrawable(scaleFactor,
                FontManager.getRegularTypeface(context),
                FontManager.getLightTypeface(context),
                this.colorScheme,
                android.support.v4.content.ContextCompat.getColor(context, R.color.grass),
                android.support.v4.content.ContextCompat.getColor(context, R.color.grass_white),
                android.support.v4.content.ContextCompat.getColor(context, R.color.C_gray_247),
                android.support.v4.content.ContextCompat.getColor(context, R.color.D_gray_240),
                android.support.v4.content.ContextCompat.getColor(context, R.color.E_gray_179),
                android.support.v4.content.ContextCompat.getColor(context, R.color.F_gray_50),
                android.support.v4.content.ContextCompat.getColor(context, R.color.G_brightorange),
                android.support.v4.content.ContextCompat.getColor(context, R.color.H_orange_salmon),
                android.support.v4.content.ContextCompat.getColor(context, R.color.I_white),
                android.support.v4.content.ContextCompat.getColor(context, R.color.J_lightsalmon),
                android.support.v4.content.ContextCompat.getColor(context, R.color.K_gray_230),
                android.support.v4.content.ContextCompat.getColor(context, R.color.L_gray_150)
        );
    }

    public int findWeekPosition(LocalDate date){
        // Returns -1 for dates outside every row's month part; indexOf scans the list linearly and
        // compares by identity, since CalendarWeek does not override equals.
        final CalendarWeek week = weeksByStart.get(date.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());
        return week==null ? -1 : weeks.indexOf(week);
    }

    public CalendarWeek getWeek(int weekIdx){
        return weeks.get(weekIdx);
    }

    /**
     * @return the start of the month that contains the given day, in milliseconds
     */
    public long weekStartMillis(LocalDate day){
        // Truncates to the 1st of the day's month at UTC midnight, so every row of one month
        // shares one header id and one summary key.
        LocalDate startOfWeek = day.withDayOfMonth(1);
        return startOfWeek.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
    }

    @Override
    public long getHeaderId(int idx) {
        return weekStartMillis(weeks.get(idx).firstDay);
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }



    /** A model which represents a week row in the calendar. */
    protected static class CalendarWeek{
        /**
         * First and last days of this row that belong to its month; days may also hold days of the
         * neighbouring month outside this range.
         */
        public LocalDate firstDay;
        public LocalDate lastDay;
        /**
         * Slot index 0 to 6 of the selected day, or -1 for none.
         */
        public int selectedIndex = -1;
        public LocalDate[] days = new LocalDate[7];

        public CalendarWeek(){

        }
        public void clearSelection(){
            selectedIndex=-1;
        }
        /** Selects the date within this week. The Index starts from 0. */
        public void selectDay(LocalDate date){
            if (date == null){
                selectedIndex=-1;
            }else {
                // Rows built by rebuildWeeks fill all seven slots, so a day found through
                // weeksByStart always matches one of them.
                for (int i = 0; i < 7; i++) {
                    if (days[i] != null && days[i].compareTo(date) == 0) {
                        selectedIndex = i;
                    }
                }
                if (selectedIndex == -1) {
                    throw new IllegalArgumentException("The day given day is not part of this week.");
                }
            }
        }
        /**
         * Inclusive at both ends and limited to the month part, not to all seven slots.
         */
        public boolean containsDate(LocalDate date){
            return firstDay.compareTo(date)<=0 && lastDay.compareTo(date)>=0;
        }

    }

    /**
     * Statistics for one month header; loadEntries refills the entries and must run before the
     * getters return current values.
     */
    protected static class CalendarMonthSummary{
        private LocalDate monthStart;
        public List<FactorQty> entries = new ArrayList<>();
        public int headacheDays;
        public CalendarMonthSummary(LocalDate startOfMonth){
            this.monthStart= startOfMonth;
        }

        public void loadEntries(){
            entries.clear();
            int currentMonth = monthStart.getMonthOfYear();
            LocalDate date = this.monthStart;
            headacheDays=0;
            final LocalDate today = DateTime.now(MsenseApplication.getAppTimeZone()).toLocalDate();
            // Walks the month from its first day and stops at the first day after today, so future
            // days count neither as headache days nor as entries.
            for (; date.getMonthOfYear() == currentMonth; date=date.plusDays(1)){
                DayCache day = HealthDataStore.getInstance().getDay(date);
				if (day.getDate().isAfter(today)){
					break;
				}
                List<FactorQty> dayEntries = day.getEntries();
                // Any day with at least one entry counts as one headache day, however many entries
                // it has.
                if (dayEntries.size() != 0){
                    headacheDays++;
                }
                for (final FactorQty entry : dayEntries){
                    // New entries are skipped, and an entry seen on several days is kept once,
                    // using FactorQty equality.
                    if (entry != null && !entry.isNew() && !entries.contains(entry)){
                        entries.add(entry);
                    }
                }
            }
        }

        public int getHeadacheDays(){
            return headacheDays;
        }

        public float getAveragePainIntensity(){
			float result = 0f;
			FactorManager.getInstance().getHeadache();
            float sum = 0f;
			int numEntries=0;
            for(FactorQty entry : entries){
                // Each collected entry is replaced by its pain intensity quantity, and only
                // intensities that are not new enter the average; e.g. values 4 and 6 give 5.
                entry = FactorManager.getInstance().getHeadache().getIntensityQuantity(entry);
                if (!entry.isNew()){
                    sum +=entry.getValue();
                    numEntries++;
                }
            }
            // A zero sum returns 0, which also covers an empty list without dividing by zero.
            if (sum==0){
                return result;
            }else{
                return sum/numEntries;
            }
        }

        public float getAverageAttackDurationHours(){
			FactorManager.getInstance().getHeadache();
            int duration =0;
			int numEntries =0;
            for (final FactorQty entry : entries){

                // Entries whose end equals their begin are left out, and durations count whole
                // hours, so e.g. 3 h 40 min and 5 h give (3 + 5) / 2 = 4.
                if (!entry.getEnd().equals(entry.getBegin())){
                    duration+= Hours.hoursBetween(entry.getBegin(),entry.getEnd()).getHours();
                    numEntries++;
                }
            }
            // A zero total returns 0, which covers the case of no timed entries.
            if (duration == 0){
                return 0;
            }else{
                return (float)duration/numEntries;
            }
        }
    }

}
