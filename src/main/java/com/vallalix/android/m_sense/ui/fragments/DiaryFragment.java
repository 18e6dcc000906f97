package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.ui.drawable.ArcGraphDrawable;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryFactorView;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryInfoToolbar;
import com.vallalix.android.m_sense.ui.views.factorview.diary.FactorPaddingView;
import com.vallalix.android.m_sense.ui.views.textfield.SelectedDayFlatView;
import com.vallalix.android.m_sense.ui.views.textfield.SelectedDayView;
import com.vallalix.android.m_sense.ui.views.wheel.DayWheelAdapter;
import com.vallalix.android.m_sense.ui.views.wheel.VisorSelectionView;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class DiaryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DiaryFragment.class.getSimpleName();

    private static String stateDayStartUtc = "STATE_DAY_START_UTC";
    private static String stateInForeground = "STATE_IN_FOREGROUND";

    private DayWheelAdapter dayAdapter;
    DiaryInfoToolbar toolbar;

    private NestedScrollView scrollView;
    private LinearLayout factorListLayout;

    private Map<Integer, DiaryFactorView> factorViews = new TreeMap<>();
    private ArcGraphDrawable backgroundDrawable;
    FactorPaddingView topSpacer;
    FactorPaddingView bottomSpacer;

    private VisorSelectionView daySelector;
    private SelectedDayView selectedDayView;
    private SelectedDayFlatView selectedDayFlatView;

    private LocalDate selectedDay;


    long lastDayDataTransaction = -1;
    long lastFactorTransaction = -1;

    boolean inForeground = true;


    private int kinkPosition;

    /**
     * Updates the foreground state and refreshes the views when the fragment comes back to the foreground.
     * @param enable True when visible, false when not
     */
    public void setForeground(boolean enable){
        // A refresh runs only on the switch from background to foreground, not on every call with
        // true.
        if(!this.inForeground && enable){
            updateSelection();
            refreshDayAdapter();
        }
        this.inForeground = enable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the foreground flag is restored from saved state; the selected day is always taken
        // from the application's current day.
        if(savedInstanceState != null)
            inForeground = savedInstanceState.getBoolean(stateInForeground);

        MsenseApplication app = (MsenseApplication)getContext().getApplicationContext();
        selectedDay = app.getCurrentDay();
        // Receivers are registered in onCreate and removed in onDestroy, so they also fire while
        // the view does not exist; handlers that touch views rely on the view having been created.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(activeFactorReceiver, new IntentFilter("ACTION_ACTIVE_FACTOR_CHANGED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayChangeReceiver, new IntentFilter("ACTION_DAY_CHANGE"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayDataReceiver, new IntentFilter("DAY_DATA_CHANGED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(headachesReceiver, new IntentFilter("HEADACHES_CHANGED"));
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(activeFactorReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayDataReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(headachesReceiver);
        // Receivers are unregistered before super.onDestroy so the fragment still has its context
        // while doing it.
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong(stateDayStartUtc, selectedDay.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());
        outState.putBoolean(stateInForeground, inForeground);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_diary, container, false);

        factorListLayout = (LinearLayout)layout.findViewById(R.id.factorlistLayout);

        selectedDayView = (SelectedDayView)layout.findViewById(R.id.selected_day_view);
        selectedDayFlatView = (SelectedDayFlatView)layout.findViewById(R.id.selected_day_flat_view);

        daySelector = (VisorSelectionView)layout.findViewById(R.id.daySelector);
        toolbar = (DiaryInfoToolbar)layout.findViewById(R.id.diaryInfoToolbar);
        scrollView = (NestedScrollView)layout.findViewById(R.id.factorlistScrollView);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The selected-day view starts to follow the scroll only once the toolbar height
                // has been scrolled past, and never moves above its own origin.
                float factorYPos = Math.max(0, scrollY - toolbar.getMeasuredHeight());
                selectedDayView.setTranslationY(factorYPos);
                // The remaining visible part of the top spacer is clamped at 0, so the fade below
                // ends at full opacity and does not go past it.
                int top_toolbard_padding_height = Math.max(0, topSpacer.getMeasuredHeight() - (scrollY - toolbar.getMeasuredHeight()));
                // Alpha fades in as the top spacer scrolls out; for example, with a 100 px spacer
                // and 40 px of it still visible, the ratio is 0.4 and the view is drawn at 0.6
                // alpha.
                float selected_day_alpha = (float)top_toolbard_padding_height / topSpacer.getMeasuredHeight();
                selectedDayView.setAlpha(1 - selected_day_alpha);
            }
        });

        toolbar.setOnClickListener(this);

        // build background
        backgroundDrawable = new ArcGraphDrawable(getContext());
        layout.setBackground(backgroundDrawable);

        // build factors
        rebuildFactors();

        // set up day selector
        int textSize = getResources().getDimensionPixelSize(R.dimen.dayselector_text_size);
        int itemSize = getResources().getDimensionPixelSize(R.dimen.dayselector_item_height);
        dayAdapter = new DayWheelAdapter(itemSize, textSize);
        scrollToToday();

        daySelector.setAdapter(dayAdapter);
        daySelector.addScrollListener(scrollListener);
        //prevent scrolling to future dates
        daySelector.setChangeInterceptor(new VisorSelectionView.ChangeInterceptor() {
            @Override
            public int interceptChange(VisorSelectionView view, int position) {

                // Positions later than today's index are clamped back to today, so the wheel never
                // settles on a future date.
                LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
                int todayIndex = dayAdapter.indexOf(today);
                if(position > todayIndex){
                    position = todayIndex;
                }
                return position;
            }
        });
        daySelector.setTapListener(tapListener);

        // wait with ArcView initialization until factorListLayout is layed out completely
        ViewTreeObserver vto = factorListLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This listener removes itself on its first call, so the arc geometry and the
                // initial scroll are set up only once per created view, after measurement gives
                // real sizes.
                factorListLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                // Arc centre sits horizontally at the scroll view's width plus half the day
                // selector's width, so the arcs curve around a point beside the list rather than
                // inside it; vertically it is the middle of the scroll view.
                int center_x = (scrollView.getMeasuredWidth() + (daySelector.getMeasuredWidth() / 2));
                int center_y = (scrollView.getMeasuredHeight() / 2);
                backgroundDrawable.setCenter(center_x, center_y);
                // Integer division happens first, so the height is floored to a multiple of 12
                // before scaling; for example, a height of 1000 gives 83 * 3 = 249, not 250.
                int outerRadius = (scrollView.getMeasuredHeight() / 12) * 3;
                backgroundDrawable.setRadius(outerRadius);

                kinkPosition = getResources().getDimensionPixelSize(R.dimen.diary_kink_position);
                int icon_size = getResources().getDimensionPixelSize(R.dimen.diary_icon_size);
                // inner radius reaches from the arc center to the kink position, minus half an icon
                backgroundDrawable.setInnerRadius(center_x - kinkPosition - icon_size / 2);
                // Make the arcs mirrored around the middle of the list:
                // outer radius = 2 x [radius] - [inner radius]
                outerRadius = outerRadius - (backgroundDrawable.getInnerRadius() - outerRadius);
                // Mirroring example: with radius 249 and inner radius 300, the outer radius
                // becomes 249 - (300 - 249) = 198.
                backgroundDrawable.setOuterRadius(outerRadius);

                // scroll to selected day
                if (selectedDay != null) {
                    int currentDayIndex = dayAdapter.indexOf(selectedDay);
                    daySelector.smoothScrollToPosition(currentDayIndex);
                }

                // Returning false skips this frame, so the first visible frame is drawn with the
                // arc centre and radii already applied.
                return false; // cancel the current drawing pass
            }
        });

        // on every draw, check if we need to redraw the background because of intersecting
        // and notify the factor views
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // This listener stays registered and runs before every frame, so the intersection
            // check and any background invalidation follow each scroll or layout change.
            @Override public boolean onPreDraw() {
                invalidateBackground();
                return true;
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        updateSelection();
    }

    private void scrollToToday() {
        LocalDate today =  LocalDate.now(MsenseApplication.getAppTimeZone());
        // The adapter is reset on every resume, so it reflects the current date after the app has
        // been in the background.
        dayAdapter.setSelectedDay(today.plusDays(3));
    }


    @Override
    public void onResume() {
        scrollToToday();
        super.onResume();
    }

    private void rebuildFactors() {

        // Views and arcs are both cleared before rebuilding, because every factor view adds its
        // own arc to the shared background drawable.
        factorListLayout.removeAllViews();
        backgroundDrawable.clearArcs();

        float blendRatio = 0.4f;

        //add members to factor list according to user selection
        FactorBase prev_factor = null;
        for (FactorBase factor : FactorManager.getInstance().getSortedEnabledFactors()) {
            FactorBase user_staged_factor = (FactorBase)FactorManager.getInstance().getFactor(factor.getLocalId());

            // A group label is inserted before the first factor and whenever the group name
            // differs from the previous factor's, so one label per run of the same group relies on
            // the list being sorted by group.
            if((prev_factor == null) || (!user_staged_factor.getCategory().equals(prev_factor.getCategory()))){
                //add factor group label for first issue in group
                addGroupLabel(user_staged_factor.getCategory());
            }

            int blendColor = ColorUtils.blend(user_staged_factor.getColor2(), Color.WHITE, blendRatio);
            // Blend ratios alternate between 0.4 and 0.35 from one factor to the next, so
            // neighbouring rows get slightly different tints of their factor colour.
            blendRatio = (blendRatio == 0.4f) ? 0.35f : 0.4f;

            addFactorView(user_staged_factor, blendColor);

            prev_factor = user_staged_factor;
        }

        // Spacers are added after the factors because the top spacer is inserted at index 0; the
        // scroll handler reads topSpacer, so it must exist before any scrolling happens.
        addTopSpacer();
        addBottomSpacer();

        isAnyArcIntersecting();
    }

    private void addFactorView(FactorBase factor, int blendColor) {
        // create new factor view
        DiaryFactorView factorView = new DiaryFactorView(scrollView.getContext(), factor, backgroundDrawable, blendColor);

        factorView.setOnClickListener(this);

        factorListLayout.addView(factorView);
        // Factor views are keyed by factor id in a TreeMap, so setDay and the intersection check
        // visit them in ascending id order, and a repeated id replaces the earlier view.
        factorViews.put(factor.getLocalId(), factorView);

        backgroundDrawable.addArc(factorView.getBoundArc());

        factorView.setDate(selectedDay);
    }

    private void addGroupLabel(String label){
        LinearLayout factor_group = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.diary_label_factorgroup, factorListLayout, false);

        TextView txt = (TextView) factor_group.findViewById(R.id.factorGroupLabel);
        txt.setText(label);

        factorListLayout.addView(factor_group);
    }

    /**
     * Helper method to add padding view to top of list
     */
    private void addTopSpacer() {
        int topPadding = getResources().getDimensionPixelSize(R.dimen.diary_top_padding_height);
        topSpacer = new FactorPaddingView(scrollView.getContext());
        topSpacer.setMinimumHeight(topPadding);
        factorListLayout.addView(topSpacer, 0);
    }

    /**
     * Helper method to add padding view to bottom of list
     */
    private void addBottomSpacer() {
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.diary_factor_height);
        bottomSpacer = new FactorPaddingView(scrollView.getContext());
        bottomSpacer.setMinimumHeight(bottomPadding);
        factorListLayout.addView(bottomSpacer);
    }

    /**
     * Notifies views for selected day of new date.
     */
    private void updateSelectedDayViews(LocalDate day){
        selectedDayView.bindDate(day);
        selectedDayFlatView.bindDate(day);
    }

    /**
     * Rebuild fragment contents
     */
    public void refresh()
    {
        refreshDayAdapter();

        updateSelectedDayViews(selectedDay);
        setDay(selectedDay);
    }

    /**
     * Rebuild day adapter for new or changed data.
     */
    private void refreshDayAdapter(){
        dayAdapter.rebuildDays();
    }

    /**
     * Updates factor views for new date.
     * @param day New day
     */
    public void setDay(LocalDate day)
    {
        toolbar.setDate(day);

        // notify all factors
        for (DiaryFactorView factorView : factorViews.values())
            factorView.setDate(day);

        // check if invalidation is needed now
        isAnyArcIntersecting();
    }

    // called from VisorSelectionView updates the views for the newly selected day
    private VisorSelectionView.ScrollListener scrollListener = new VisorSelectionView.ScrollListener() {

        @Override
        public void onSelectionChanged(VisorSelectionView view, int prevPosition, int newPosition) {

            // Position -1 means no item is selected, and it is ignored in both callbacks.
            if(newPosition != -1){
                LocalDate newDay = ((DayWheelAdapter)view.getAdapter()).getDay(newPosition);
                updateSelectedDayViews(newDay);
                setDay(newDay);
            }
        }

        @Override
        public void onSelectionSettled(VisorSelectionView view, int prevPosition, int newPosition)
        {
            if(newPosition != -1){
                LocalDate newDay = ((DayWheelAdapter)view.getAdapter()).getDay(newPosition);
                // Storing the settled day in the application is skipped once the fragment is
                // detached; the tracking call after it still runs.
                if(getActivity() != null) {
                    MsenseApplication app = (MsenseApplication) getActivity().getApplication();
                    app.setCurrentDay(newDay);
                }
                MsenseApplication.getInstance().trackScreenAndEvent("Interaction","DayScrolled", newDay.toString());
            }
        }
    };

    private VisorSelectionView.TapListener tapListener = new VisorSelectionView.TapListener() {
        @Override
        public boolean onTapItem(VisorSelectionView view, int position) {
            LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
            // Any tap on the wheel jumps back to today, whatever item was tapped.
            view.scrollToPosition(dayAdapter.indexOf(today));
            return true;
        }
    };

    public interface DiaryInteractionListener
    {
        void onFactorClicked(View view, LocalDate day);

        void onInfoToolbarClicked(LocalDate day);
    }

    /**
     * This broadcast receiver gets called when the active factors change
     */
    private BroadcastReceiver activeFactorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //user has selected a new active factor, update the list to reflect this
            rebuildFactors();
        }
    };

    /**
     * This broadcast receiver gets called when date is changed on another part of the app
     */
    private BroadcastReceiver dayChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LocalDate newDay = (LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY");
            onDayChanged(newDay);
        }
    };

    private void onDayChanged(LocalDate newDay)
    {
        // Receiving the day that is already selected does nothing, which avoids an extra scroll
        // and re-bind.
        if (!newDay.equals(selectedDay))
        {
            selectedDay = newDay;
            updateSelection();
        }
    }

    /**
     * update diary to reflect current selected day.
     * Scroll to matching position on adapter and trigger update of views.
     */
    private void updateSelection() {
        // The adapter does not exist until onCreateView has run, and a day the adapter does not
        // hold (index -1) leaves the wheel where it is, while the day views are still updated.
        if (dayAdapter != null) {
            int index = dayAdapter.indexOf(selectedDay);
            if(index != -1) {
                daySelector.scrollToPosition(index);
            }
        }
        updateSelectedDayViews(selectedDay);
        setDay(selectedDay);
    }

    /**
     * This broadcast receiver gets called when the data of a day changes
     */
    private BroadcastReceiver dayDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(selectedDay != null) {
                // Broadcasts received while in the background are dropped; setForeground refreshes
                // the selection and the day adapter when the fragment returns.
                if (inForeground) {
                    LocalDate dataDay = (LocalDate) intent.getSerializableExtra("EXTRA_DAY");
                    Long dataTransaction = intent.getLongExtra("EXTRA_TRANSACTION", 0);

                    //on new day data arriving for the current day we want to refresh the currently displayed day view/data
                    if (lastDayDataTransaction < dataTransaction && selectedDay.equals(dataDay)) {
                        lastDayDataTransaction = dataTransaction;
                        updateSelection();
                    }

                    // who cares whether data is from today or not, if it changed, we need to update the UI.
                    if (lastFactorTransaction < dataTransaction) {
                        lastFactorTransaction = dataTransaction;
                        // new factors might have been created... reload day adapter
                        refreshDayAdapter();
                    }


                }
            }
        }
    };

    /**
     * This broadcast receiver gets called when the headaches change
     */
    private BroadcastReceiver headachesReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refresh();
        }
    };

    /**
     * Check if the arcs are intersecting the border of the list and invalidate the background
     * only if that's the case.
     */
    private void invalidateBackground()
    {
        if(isAnyArcIntersecting()) {
            // draw background again
            backgroundDrawable.invalidateSelf();
        }
    }

    /**
     * Check if any of the arc lines are intersecting the border of the list view.
     * Can be used to detect whether any updating stuff which is dependent to the intersection
     * has to be performed.
     *
     * @return True, if an intersection between an arc line and the border was found.
     */
    private boolean isAnyArcIntersecting()
    {
        // calculate arc to border intersection and update border line
        boolean doInvalidate = false;

        // One array is reused for the scroll view and for every factor view; each
        // getLocationOnScreen call overwrites it.
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);
        int listTopPos = location[1]; // assume location[0] is 0

        // check each visible arc
        for (DiaryFactorView factorView : factorViews.values())
        {
            factorView.getLocationOnScreen(location);
            int factorTopPos = location[1]; // top pos is always in y
            int factorBottomPos = factorTopPos + factorView.getHeight();

            // Positions are converted to offsets relative to the top of the scroll view, so the
            // kink line is tested in list coordinates rather than screen coordinates.
            boolean intersected = factorView.getBoundArc().setLineIntersects(factorBottomPos - listTopPos, kinkPosition, factorTopPos - listTopPos, kinkPosition);
            // The OR keeps checking every factor view even after one hit, so each bound arc gets
            // its line intersection updated on every pass.
            doInvalidate |= intersected;

        }
        return doInvalidate;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try
        {
            // Attaching fails at once with a clear message when the host activity lacks the
            // callback interface, rather than failing later on a click.
            this.listener = (DiaryInteractionListener)getActivity();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString()
                    + " must implement DiaryInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The listener is cleared on detach, so clicks handled after this point have no listener
        // to call.
        this.listener = null;
    }

    private DiaryInteractionListener listener;

    @Override
    public void onClick(View view)
    {
        // Only the info toolbar is checked by type; every other registered click source is treated
        // as a factor view.
        if (view instanceof DiaryInfoToolbar)
            listener.onInfoToolbarClicked(selectedDay);
        else
        {
            listener.onFactorClicked(view, selectedDay);
        }
    }
}
