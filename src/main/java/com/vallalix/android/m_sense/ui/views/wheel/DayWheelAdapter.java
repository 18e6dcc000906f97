/*
 * Supplies the day items of a vertical date wheel hosted by VisorSelectionView. The adapter holds
 * a run of consecutive dates that starts at firstDay and ends shortly after the selected day. It
 * rebuilds that run when the selected day or the wheel's selector offset changes, but only once
 * both are known. Each item is a TextView with a StateBarDrawable background; binding looks up the
 * day's DayCache in HealthDataStore and passes its date text, entry intervals and a bit-flag level
 * to that drawable.
 */
package com.vallalix.android.m_sense.ui.views.wheel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.DayCache;
import com.vallalix.android.m_sense.ui.drawable.StateBarDrawable;
import com.vallalix.android.m_sense.util.FontManager;
import com.vallalix.android.msense.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DayWheelAdapter extends VisorSelectionView.VisorAdapter<DayWheelAdapter.DayViewHolder>{
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public DayViewHolder(TextView textView){
            super(textView);
            this.textView = textView;
        }
    }

    /**
     * Pixel height of one item, reported by getItemSize. With no padding overrides it is also the
     * total size used in the offset arithmetic.
     */
    private int itemHeight = -1;
    int itemWidth;



    /**
     * One date per adapter position, counting up from firstDay. It is null until the first
     * rebuild, and getItemCount reports 0 while it is null.
     */
    protected LocalDate[] days;
    protected LocalDate selectedDay = null;
    protected LocalDate firstDay = new LocalDate(1986, 8,8);

    /**
     * the offset of the selector from the top of the wheel
     */
    protected int viewportOffset = -1;


    public DayWheelAdapter(int itemHeight, int itemWidth){
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemSize() {
        return itemHeight;
    }

    @Override
    public void setStartOffset(int offset){
        // VisorSelectionView passes its selector offset here on each layout. Comparing first skips
        // the rebuild and notification when the offset is unchanged.
        if(offset != viewportOffset){
            viewportOffset = offset;
            rebuildDays(false);
        }
    }

    public void setSelectedDay(LocalDate selectedDay){
        // A null current selection always counts as a change, while an equal date skips the
        // rebuild.
        if(this.selectedDay == null || !this.selectedDay.equals(selectedDay)){
            this.selectedDay = selectedDay;
            rebuildDays(false);
        }
    }


    /**
     * Rebuilds the days for new or changed data.
     */
    public void rebuildDays() {
        rebuildDays(false);
    }

    /**
     *
     * @param dontModifyScrollPosition if this is false the shift of the first day is reported to the wheel,
     *                                 so the scroll position stays on the same days.
     */
    private void rebuildDays(boolean dontModifyScrollPosition) {
        // wait with update until all relevant data is set
        if(selectedDay != null && firstDay != null && viewportOffset != -1){
            // add one item to ensure there is no gap
            int countBeforeEnd = (int)Math.ceil((float)viewportOffset / (float)getTotalSize());

            // Last position
            LocalDate newLastPosition = selectedDay.plusDays(countBeforeEnd);
            LocalDate oldPosition = null;
            if(days != null && days.length>0){
                oldPosition = days[0];
            }

            // The count excludes newLastPosition itself. Example: viewportOffset 250 and total
            // size 100 give ceil(2.5) = 3, so newLastPosition is selectedDay plus 3 and the array
            // ends at selectedDay plus 2.
            int size = Days.daysBetween(firstDay, newLastPosition).getDays();
            days = new LocalDate[size];

            LocalDate current = firstDay;
            for(int i = 0; i<size; ++i){
                days[i] = current;
                current = current.plusDays(1);
            }
            //offset recalculation and scroll offset adjustment
            if(!dontModifyScrollPosition){
                //determine how much our position has shifted
                int shift = 0;
                // Shift is how many days the old first entry lies after the new one. A positive
                // shift is reported as items inserted at the front and a negative one as items
                // removed, which keeps the same dates on screen; a zero shift refreshes the whole
                // set.
                if(days.length>0 && oldPosition != null){
                    shift= Days.daysBetween(days[0], oldPosition).getDays();
                }
                if(shift > 0){
                    notifyItemRangeInserted(0, shift);
                }else if(shift<0){
                    notifyItemRangeRemoved(0, Math.abs(shift));
                }else
                    notifyDataSetChanged();
            }
        }
    }


    /**
     * Each item gets its own drawable, built from the screen density, two typefaces, the item
     * width and a fixed set of colour resources.
     */
    private StateBarDrawable createBackground(Context c){
        float density = c.getResources().getDisplayMetrics().density;
        return new StateBarDrawable(density,
                FontManager.getRegularTypeface(c),
                FontManager.getLightTypeface(c),
                itemWidth,
                ContextCompat.getColor(c, R.color.grass),
                ContextCompat.getColor(c, R.color.grass_white),
                ContextCompat.getColor(c, R.color.C_gray_247),
                ContextCompat.getColor(c, R.color.D_gray_240),
                ContextCompat.getColor(c, R.color.E_gray_179),
                ContextCompat.getColor(c, R.color.F_gray_50),
                ContextCompat.getColor(c, R.color.G_brightorange),
                ContextCompat.getColor(c, R.color.H_orange_salmon),
                ContextCompat.getColor(c, R.color.I_white),
                ContextCompat.getColor(c, R.color.J_lightsalmon),
                ContextCompat.getColor(c, R.color.K_gray_230),
                ContextCompat.getColor(c, R.color.L_gray_150));
    }

    /**
     * Creates a new holder with a day view
     * @param parent parent view, to supply the context and the width
     * @param viewType type of the view
     * @return the holder of the new view
     */
    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setMinimumHeight(itemHeight);

        view.setMinimumWidth(parent.getWidth());

        // onBindViewHolder casts this background back to StateBarDrawable, so it must stay a
        // StateBarDrawable.
        view.setBackground(createBackground(parent.getContext()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return new DayViewHolder(view);
    }

    /**
     * Gets the date for a given container index
     */
    public LocalDate getDay(int position) {
        return days[position];
    }

    public DayCache getDayModel(int position){
        LocalDate dayDate = days[position];
        // The day model is fetched from the HealthDataStore singleton on each call rather than
        // kept in the adapter.
        return HealthDataStore.getInstance().getDay(dayDate);
    }

    /**
     * Searches linearly from the end and returns -1 when days is null or lacks the date.
     */
    public int indexOf(LocalDate day){
        int index = -1;

        if(days != null){
            for(int i = days.length-1; i >=0; --i){
                if(days[i].equals(day)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DayCache dayCache = getDayModel(position);
        String daysStr = "";
        daysStr += dayCache.getDate().getDayOfMonth();

        // Flags are combined into the drawable level: 0x10 if the day has entries, 1 if a factor
        // is missing, and one of 0x2 (today), 0x4 (future) or 0x8 (past). Example: a past day with
        // entries and a missing factor gives 0x10 | 1 | 0x8 = 0x19.
        int level = 0;

        if(dayCache.hasEntries()){
            level = level | 0x10;
        }

        if(dayCache.hasMissingFactor()){
            level = level | 1;
        }

        LocalDate now = LocalDate.now(MsenseApplication.getAppTimeZone());
        if(dayCache.getDate().equals(now)){
            level = level | 0x2;
        }else if(dayCache.getDate().compareTo(now) > 0){
            level = level | 0x4;
        }else{
            level = level | 0x8;
        }

        StateBarDrawable drawable = ((StateBarDrawable)holder.textView.getBackground());

        drawable.setText(daysStr);
        // Entry intervals are placed relative to the start of the day in the application time
        // zone.
        drawable.setIntervals(dayCache.getDate().toDateTimeAtStartOfDay(MsenseApplication.getAppTimeZone()), dayCache.getEntries());
        drawable.setLevel(level);
        drawable.invalidateSelf();
    }
    @Override
    public int getItemCount() {
        int retVal = (days == null) ? 0 : days.length;
        return retVal;
    }
}
