package com.vallalix.android.m_sense.ui.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.vallalix.android.m_sense.ui.drawable.IntCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * A custom RecyclerView with preset settings and the possibility to use changeInterceptors and tap listeners to update
 * a calendar wheel. The adapter used with this class has to extend VisorSelectionView.VisorAdapter
 */
public class VisorSelectionView extends RecyclerView {

    private static final String TAG = VisorSelectionView.class.getSimpleName();

    private int selectorOffset = -1;
    private int selectedPosition = -1;

    private int overlayColor = 0;
    private int selectorCenter = -1;

    int lastSettledPosition = 0;

    int pendingScrollPosition = -1;


    private GestureDetector gestureDetector;
    private TapListener tapListener;
    private ChangeInterceptor changeInterceptor;
    private LayoutListener layoutListener;

    public VisorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only reports a completed single tap, so onInterceptTouchEvent can tell a tap on an item
        // from a drag.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        LinearLayoutManager vertical = new LinearLayoutManager(getContext());
        vertical.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(vertical);

    }

    public VisorAdapter getVisorAdapter(){
        return (VisorAdapter)getAdapter();
    }

    public void setAdapter(VisorAdapter adapter){
        super.setAdapter(adapter);
    }


    /**
     * Any adapter that is not a VisorAdapter throws, because the positioning code always casts to
     * VisorAdapter.
     */
    @Override
    @Deprecated
    public void setAdapter(RecyclerView.Adapter adapter) {
        if((adapter instanceof VisorAdapter)){
            super.setAdapter(adapter);
        }else{
            throw new IllegalArgumentException("Visor selections adapter has to be an instance of VisorSelectionView.VisorAdapter");
        }
    }


    /**
     * Passes the overlay color to the background drawables of the children before drawing them
     */
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean retVal = false;

        // With no VisorAdapter nothing is drawn. Children without a background may carry their
        // drawable in the tag; an IntCallback drawable gets the overlay color right before each
        // draw.
        if(getVisorAdapter() != null){
            Drawable childDrawable = child.getBackground();
            if(childDrawable == null){
                if(child.getTag() != null){
                    childDrawable = (Drawable) child.getTag();
                }
            }

            if(childDrawable != null && (childDrawable instanceof IntCallback)){
                ((IntCallback)childDrawable).onValueChanged(overlayColor);
            }
            retVal = super.drawChild(canvas, child, drawingTime) ;
        }
        return retVal;
    }

    public void setVisorOverlayColor(int overlayColor){
        if(this.overlayColor != overlayColor){
            setBackgroundColor(Color.TRANSPARENT);

            this.overlayColor = overlayColor;
            invalidate();
        }
    }

    /**
     * Is called whenever the view is laid out. After setting a new Visor center
     * it will update all related positions already
     * @param center the vertical center of the Visor for selection.
     */
    public void setSelectorCenterPosition(int center){
        selectorCenter = center;
        if(getAdapter() != null){
            updatePositionsAndMeasurements();
        }
    }


    /**
     * (Re)evaluates positions and measurements of items relevant for scrolling and drawing. Notifies the adapter upon
     * changes and should be called whenever anything relevant gets changed
     */
    private void updatePositionsAndMeasurements() {

        if(getVisorAdapter() == null)
            throw new IllegalStateException("tried to call updatePositionsAndMeasurements but no adapter set");

        if(selectorCenter == -1)
            throw new IllegalStateException("tried to call updatePositionsAndMeasurements but no visorCenter set");

        // Top edge where an item's content must sit to be centered on the selector. Example:
        // center 300, item 100, leading padding 10 gives 260.
        selectorOffset = selectorCenter - getVisorAdapter().getItemSize() / 2 + getVisorAdapter().getLeadingPadding();
        getVisorAdapter().setStartOffset(selectorOffset);
        if(getVisorAdapter().isWrapAround()){
            //full size here since we probably have to fill the whole view with items
            int endOffset = getHeight() - (selectorOffset + getVisorAdapter().getItemSize() + getVisorAdapter().getTrailingPadding() );
            getVisorAdapter().setEndOffset(endOffset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The selector is always the vertical middle of the view, recomputed on every layout.
        setSelectorCenterPosition((b-t)/2);

        if(layoutListener != null)
            layoutListener.onLaidOut(this);

        // A scroll that could not be measured earlier is retried once children are laid out;
        // otherwise a resize re-centers the current selection.
        if(pendingScrollPosition != -1){
            scrollToPosition(pendingScrollPosition);
        }else if(changed && selectedPosition != -1){
            scrollToPosition(selectedPosition);
        }

    }

    /**
     * Handles taps in the wheel. A tap on an item other than the selected one moves the selection to it,
     * a tap on the selected item is forwarded to the tapListener
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean retVal;


        // While a scroll is in progress touches are never intercepted.
        if(isAnimating()){
            retVal = false;
        }else{
            View selectedView = findChildViewUnder(event.getX(), event.getY());
            if((selectedView != null) && gestureDetector.onTouchEvent(event)){
                int selectedIndex = getChildAdapterPosition(selectedView);

                // A tap on another item moves the selection to it; a tap on the selected one goes
                // to the tap listener.
                if(selectedIndex != selectedPosition){
                    retVal = handleSelection(selectedIndex);
                }else{
                    retVal = notifyTapListener(selectedIndex);
                }
            }else{
                retVal = super.onInterceptTouchEvent(event);
            }
        }
        return retVal;
    }

    public boolean notifyTapListener(int index){
        return tapListener != null && tapListener.onTapItem(this, index);
    }

    /**
     * Scrolls the given position to the selector. In wrap-around wheels the first and last positions
     * are replaced by their neighbours
     * @param position
     * @return always false
     */
    public boolean handleSelection(int position) {
        boolean retVal = false;

        // In wrap-around wheels the first and last items are never selected; a tap on them selects
        // the neighbour instead.
        if(getVisorAdapter().wrapAround){
            if(position == getAdapter().getItemCount()-1){
                --position;
            }else if(position == 0){
                ++position;
            }
        }
        smoothScrollToPosition(position);
        return retVal;
    }


    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // The wrap-around offset is added up from dy, while a plain list asks RecyclerView for it.
        // Listeners are told only when a real new item becomes centered.
        if(dx != 0 || dy != 0){
            if(getVisorAdapter().wrapAround){
                scrollOffset += dy;
            }else{
                scrollOffset = computeVerticalScrollOffset();
            }

            int oldSelected = selectedPosition;
            selectedPosition = findCenteredPosition();
            if(selectedPosition > -1 && oldSelected != selectedPosition){
                notifySelectionChanged(oldSelected, selectedPosition);
            }
        }
    }



    /**
     *
     * @return Index of the item actually selected by the wheel scroller or -1 if the item is neither at the center
     * or is more than half an component height off the center
     */
    public int findCenteredPosition(){

        int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

        VisorAdapter adapter = getVisorAdapter();
        //if first is less than 0 the first element is not shown

        int findIndex = -1;
        if(adapter != null){
            // The loop also requires i >= 0, so a first index of -1 ends it at once.
            for(int i = first; i<=last && i>=0; ++i){
                View current = getLayoutManager().findViewByPosition(i);

                float currentPos = current.getTop() + adapter.getLeadingPadding();

                float distance = (currentPos - selectorOffset);
                // An item counts as centered when its content top is within half a full item (item
                // plus paddings) of selectorOffset.
                if(Math.abs(distance / (float)adapter.getTotalSize()) <= 0.5f){
                    return i;
                }
            }
             findIndex = -1;
        }
        return findIndex;
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Once scrolling stops, the interceptor may redirect the target; otherwise the centered
        // item is snapped exactly, and only when the distance is zero is the selection reported as
        // settled.
        synchronized (this) {

            if (state == SCROLL_STATE_IDLE) {
                int centeredPosition = findCenteredPosition();
                int result;

                if (changeInterceptor != null) {
                    result = changeInterceptor.interceptChange(this, centeredPosition);
                } else {
                    result = centeredPosition;
                }

                if (result != centeredPosition) {
                    smoothScrollToPosition(result);
                } else {
                    //no interceptor for change, and distance to next snap is not zero
                    if (distanceToPosition(centeredPosition) != 0) {
                        smoothScrollToPosition(centeredPosition);
                    } else {
                        notifySelectionSettled(lastSettledPosition, selectedPosition);
                        lastSettledPosition = selectedPosition;
                    }

                }
            }
        }
    }

    /**
     * Calculates the distance of a given position item to the well desired selector position
     */
    private int distanceToPosition(int position){
        VisorAdapter adapter = getVisorAdapter();
        int retVal;
        if(adapter == null){
            retVal = 0;
        }else{

            int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            //no elements visible to a scroller
            if(last == -1){
                // With no visible children no distance can be measured, so 0 is returned.
                retVal = 0;
            }else{
                //Case 1 when the first element in the current view is a higher position than the target
                if (position < first) {
                    View firstChild = getLayoutManager().findViewByPosition(first);
                    retVal = (firstChild.getTop() - ((first - position) * adapter.getTotalSize())) + adapter.getLeadingPadding() - selectorOffset;
                    //Case 2 when the last element in the current view is a lower position than the target
                } else if (position > last) {
                    View lastChild = getLayoutManager().findViewByPosition(last);
                    retVal = (lastChild.getTop() + ((position - last) * adapter.getTotalSize())) + adapter.getLeadingPadding() - selectorOffset;
                    //Case 3 it's in view and just needs to be selected
                } else {
                    View view = getLayoutManager().findViewByPosition(position);
                    retVal = (view.getTop()) + adapter.getLeadingPadding() - selectorOffset;
                }
            }
        }
        return retVal;
    }

    @Override
    public void scrollToPosition(int position) {
        int distance = distanceToPosition(position);

        // When the distance is zero but nothing is centered, the base jump is used and the
        // position kept pending so onLayout retries it.
        if(distance != 0){
            scrollBy(0, distance);
            pendingScrollPosition = -1;
        }else if(findCenteredPosition() == -1){
            super.scrollToPosition(position);
            pendingScrollPosition = position;
        }else if(findCenteredPosition() != position){
            pendingScrollPosition = position;
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        int distance = distanceToPosition(position);

        // Smooth version: scrolls by the measured distance, or keeps the target pending if it is
        // not yet in place.
        if(distance != 0){
            smoothScrollBy(0, distance);
            pendingScrollPosition = -1;
        }else if(findCenteredPosition() != position){
            pendingScrollPosition = position;
        }
    }

    private List<ScrollListener> scrollListeners = new LinkedList<>();


    public void addScrollListener(ScrollListener listener){
        scrollListeners.add(listener);
    }

    protected void notifySelectionChanged(int oldSelection, int newSelection){
        for(ScrollListener l: scrollListeners){
            l.onSelectionChanged(this, oldSelection, newSelection);
        }
    }

    protected void notifySelectionSettled(int oldSelection, int newSelection){
        for(ScrollListener l: scrollListeners){
            l.onSelectionSettled(this, oldSelection, newSelection);
        }
    }

    private int scrollOffset = 0;

    public void setChangeInterceptor(ChangeInterceptor changeInterceptor) {
        this.changeInterceptor = changeInterceptor;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setLayoutListener(LayoutListener layoutListener){
        this.layoutListener = layoutListener;
    }

    /**
     * Interface for notifications on scroll state changes
     */
    public interface ScrollListener {


        public void onSelectionChanged(VisorSelectionView view, int oldPos, int newPos);
        public void onSelectionSettled(VisorSelectionView view, int oldPos, int newPos);
    }

    public interface ChangeInterceptor{
        /**
         *
         * @return selecionable list position to scroll to
         */
        public int interceptChange(VisorSelectionView view, int newPosition);
    }

    public interface TapListener{
        /**
         * @return true if selection can be performed
         */
        public boolean onTapItem(VisorSelectionView view, int position);
    }

    public interface LayoutListener{
        public void onLaidOut(VisorSelectionView view);
    }

    /**
     * All wheel used with VisorSelectionView have to be children of this class
     */
    public static abstract class VisorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        /**
         * Represents the top of the visible wheel part, must be updated by the wheel whenever it changes
         */
        protected int startOffset = 0;
        /**
         * Represents the bottom of the visible wheel part, must be calculated and updated by the wheel whenever it changes
         */
        protected int endOffset = 0;
        /**
         * Whether the wheel wraps around
         */
        protected boolean wrapAround = false;

        /**
         * @return height in pixel of a single item in this wheel
         */
        abstract public int getItemSize();

        public int getTotalSize(){
            return getItemSize() + getTrailingPadding() + getLeadingPadding();
        }

        public int getLeadingPadding(){
            return 0;
        }

        public int getTrailingPadding(){
            return 0;
        }


        public boolean isWrapAround() {
            return wrapAround;
        }

        public void setStartOffset(int offet) {
            if(offet != startOffset){
                startOffset = offet;
            }
        }

        public void setEndOffset(int offset){
            endOffset = offset;
        }
    }
}
