/*
 * Reserves space before the first item of each section of a RecyclerView and draws that section's
 * header over the list. getItemOffsets asks the position helper whether an item starts a new
 * header and, if so, pads it by the header's size plus margins. onDrawOver walks the visible
 * children, lets the helper compute header bounds, and has the renderer draw the header view from
 * the header provider. Both passes share the same provider, helpers and renderer, built once
 * through the constructor chain.
 */
package com.vallalix.android.m_sense.ui.views.calendar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * A decoration that allows for a header at the beginning of a section
 * of items.
 */
public class CalendarHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Source of header views and the item count; onDrawOver draws nothing while it reports zero
     * items.
     */
    private final StickyRecyclerHeadersAdapter headerAdapter;
    private final com.timehop.stickyheadersrecyclerview.rendering.HeaderRenderer headerDrawer;
    private final com.timehop.stickyheadersrecyclerview.util.OrientationProvider orientation;
    private final com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator headerPositioner;

    private final com.timehop.stickyheadersrecyclerview.caching.HeaderProvider headerViewProvider;

    private final com.timehop.stickyheadersrecyclerview.HeaderPositionCalculator stickyHeaderHelper;

    /**
     * One bounds rectangle per adapter position, created on first draw and then rewritten on every
     * frame instead of allocated anew.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();

    /**
     * Scratch rectangle for header margins, reused by every applyHeaderOffset call.
     */
    private final Rect tempRect = new Rect();

    /**
     * Constructor for internal use. Other constructors are expected to call this one.
     *
     * @param adapter header adapter
     * @param headerDrawer header drawer
     * @param orientation orientation
     * @param headerPositioner header positioner
     * @param headerViewProvider header view provider
     * @param stickyLocator sticky header helper
     */
    private CalendarHeaderDecoration(StickyRecyclerHeadersAdapter adapter, com.timehop.stickyheadersrecyclerview.rendering.HeaderRenderer headerDrawer,
                                     com.timehop.stickyheadersrecyclerview.util.OrientationProvider orientation, com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator headerPositioner,
                                     com.timehop.stickyheadersrecyclerview.caching.HeaderProvider headerViewProvider,
                                     com.timehop.stickyheadersrecyclerview.HeaderPositionCalculator stickyLocator) {
        // Every public path ends here, so each of the six collaborators is set once.
        this.headerAdapter = adapter;
        this.headerViewProvider = headerViewProvider;
        this.orientation = orientation;
        this.headerDrawer = headerDrawer;
        this.headerPositioner = headerPositioner;
        this.stickyHeaderHelper = stickyLocator;
    }

    /**
     * Constructor to create a header decoration with the default helpers.
     *
     * @param adapter header adapter which has information to draw header views for items at an adapter position
     */
    public CalendarHeaderDecoration(StickyRecyclerHeadersAdapter adapter) {
        // The chain works in stages. This call builds a linear orientation provider and a
        // dimension calculator, the next adds the renderer and header view cache, and the last
        // adds the position calculator, which needs all of them.
        this(adapter, new com.timehop.stickyheadersrecyclerview.util.LinearLayoutOrientationProvider(), new com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator());
    }

    private CalendarHeaderDecoration(StickyRecyclerHeadersAdapter adapter,
                                     com.timehop.stickyheadersrecyclerview.util.OrientationProvider orientation,
                                     com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator headerPlacement) {
        // The renderer and header cache get the same orientation provider as the decoration, so
        // all of them agree on the layout direction.
        this(adapter, orientation, headerPlacement, new com.timehop.stickyheadersrecyclerview.rendering.HeaderRenderer(
                orientation), new com.timehop.stickyheadersrecyclerview.caching.HeaderViewCache(adapter, orientation));
    }

    private CalendarHeaderDecoration(StickyRecyclerHeadersAdapter adapter, com.timehop.stickyheadersrecyclerview.util.OrientationProvider orientation,
                                     com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator headerPositioner,
                                     com.timehop.stickyheadersrecyclerview.rendering.HeaderRenderer headerDrawer,
                                     com.timehop.stickyheadersrecyclerview.caching.HeaderProvider headerViewProvider) {
        this(adapter, headerDrawer, orientation, headerPositioner, headerViewProvider,
                new com.timehop.stickyheadersrecyclerview.HeaderPositionCalculator(adapter, headerViewProvider, orientation,
                        headerPositioner));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        // Items without an adapter position keep only the offsets from super.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        boolean atStartOfList = stickyHeaderHelper.hasNewHeader(itemPosition, orientation.isReverseLayout(parent));

        // Only items that begin a section are offset; all others keep the offsets set by super.
        if (atStartOfList) {
            View header = getHeaderView(parent, itemPosition);
            int orientation = this.orientation.getOrientation(parent);
            applyHeaderOffset(outRect, header, orientation);
        }
    }

    /**
     * Add a header gap for the item at the provided position.
     */
    private void applyHeaderOffset(Rect outRect, View header, int orientation) {
        headerPositioner.initMargins(this.tempRect, header);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists push the item down by the header's height plus its top and bottom
            // margins; a 48 px header with 8 px margins gives a 64 px top offset. Horizontal lists
            // push it right in the same way, using width and side margins.
            outRect.top = header.getHeight() + tempRect.top + tempRect.bottom;
        } else {
            outRect.left = header.getWidth() + tempRect.left + tempRect.right;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childCount = parent.getChildCount();
        if (childCount > 0 && headerAdapter.getItemCount() > 0) {
            for (int i = 0; i < childCount; i++) {
                final View itemView = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(itemView);
                if (position != RecyclerView.NO_POSITION) {
                    // A header is drawn for an item when the helper reports a sticky header for it
                    // or when the item starts a new section. The sticky flag is also passed on to
                    // initHeaderBounds.
                    boolean atStartOfList = stickyHeaderHelper.hasStickyHeader(itemView, orientation.getOrientation(parent), position);
                    if (atStartOfList || stickyHeaderHelper.hasNewHeader(position, orientation.isReverseLayout(parent))) {
                        final View headerView = headerViewProvider.getHeader(parent, position);
                        Rect headerOffset = headerRects.get(position);
                        if (headerOffset == null) {
                            headerOffset = new Rect();
                            headerRects.put(position, headerOffset);
                        }
                        // Bounds are computed against the current item view each frame, then the
                        // renderer draws the header view into them on the canvas.
                        stickyHeaderHelper.initHeaderBounds(headerOffset, parent, headerView, itemView, atStartOfList);
                        headerDrawer.drawHeader(parent, c, headerView, headerOffset);
                    }
                }
            }
        }
    }

    /**
     * Returns the header for the provided row position. May use the
     * cached version.
     *
     * @param parent the parent row
     * @param position the row index
     * @return the view
     */
    public View getHeaderView(RecyclerView parent, int position) {
        // getItemOffsets uses this, so the reserved gap matches the header that onDrawOver draws
        // from the same provider.
        return headerViewProvider.getHeader(parent, position);
    }

    /**
     * Invalidate any internal caches for headers.
     */
    public void invalidateHeaders() {
        // Delegates to the provider's invalidate; CalendarView calls this from
        // clearDecorationCache.
        headerViewProvider.invalidate();
    }

}
