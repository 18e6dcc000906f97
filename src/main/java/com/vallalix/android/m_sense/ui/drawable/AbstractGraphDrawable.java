/*
 * Base for drawables that plot one value per day across the bounds, giving subclasses day
 * geometry, a paint table keyed by type, and checks for future and selected days. Subclasses
 * register paints with setPaint, and initPaints then recolours them from one base colour. The day
 * count must be set before any coordinate is asked for, because the day width divides by the count
 * minus one.
 */
package com.vallalix.android.m_sense.ui.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractGraphDrawable extends Drawable {

    private static final String TAG = AbstractGraphDrawable.class.getSimpleName();

    /**
     * A type with no registered paint returns null from getPaint and is skipped by setPaintColor.
     */
    private Map<PaintType, Paint> paints = new HashMap<PaintType, Paint>();
    protected final Context context;

    public enum PaintType {
        WHITE_LINE,
        LINE,
        AREA,
        DOT,
        TEXT,
        VALUE_UNSET_TEXT,
        LINE_FUTURE,
        AREA_FUTURE,
        DOT_FUTURE,
        TEXT_FUTURE,
        VALUE_UNSET_TEXT_FUTURE
    }

    private boolean ready;

    private int leftPadding;
    private int bottomPadding;
    /**
     * X of the first day's centre; it is also removed from the width that the days share.
     */
    private final int startOffset;

    private int dayCount;

    /**
     * Days with a greater index count as future; the value is 0 until set.
     */
    private int todayIndex;
    private int selectedIndex;

    public AbstractGraphDrawable(Context context, int leftPadding, int bottomPadding, int startOffset) {
        this.context = context;
        this.leftPadding = leftPadding;
        this.bottomPadding = bottomPadding;
        this.startOffset = startOffset;
        setReady(false);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    protected int dpToPx(int dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    protected int getDayStartX(int dayIdx) {
        if (dayIdx < 0 || dayIdx >= dayCount) {
            throw new IllegalArgumentException("Day index out of bounds (dayIdx=" + dayIdx + ")");
        }

        // Each day spans one day width centred on startOffset + dayIdx * width, so day 0 begins
        // half a width before startOffset. Example: bounds 0..700, startOffset 100 and 7 days give
        // a width of 100, so day 2 spans round(100 + 200 - 50) = 250 to 350.
        return Math.round(startOffset + dayIdx * getDayWidth() - getDayWidth() / 2);
    }

    protected int getDayEndX(int dayIdx) {
        if (dayIdx < 0 || dayIdx >= dayCount) {
            throw new IllegalArgumentException("Day index out of bounds (dayIdx=" + dayIdx + ")");
        }

        return Math.round(startOffset + (dayIdx + 1) * getDayWidth() - getDayWidth() / 2);
    }

    protected int getDayCenterX(int dayIdx) {
        // Integer mean of the rounded start and end; in the example above this is 300.
        return (getDayStartX(dayIdx) + getDayEndX(dayIdx)) / 2;
    }

    protected int getLeftPadding() {
        return leftPadding;
    }

    protected int getBottomY() {
        return getBounds().height() - bottomPadding;
    }

    protected int getContentHeight() {
        // Measured from the bottom baseline up to a top inset equal to the left padding.
        return getBottomY() - getLeftPadding();
    }

    protected int getFirstDayX() {
        return getDayStartX(0);
    }

    protected int getLastDayX() {
        return getDayEndX(getDayCount() - 1);
    }

    public float getDayWidth() {
        Rect bounds = getBounds();
        // Uses count minus one intervals, so the last day's centre, startOffset + (count - 1) *
        // width, equals the bounds width. With one day this divides by zero and gives Infinity.
        return (bounds.right - bounds.left - startOffset) / (float) (getDayCount() - 1);
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public void setPaint(PaintType type, Paint paint) {
        paints.put(type, paint);
    }

    public Paint getPaint(PaintType type) {
        return paints.get(type);
    }

    /**
     * Only recolours paints already registered. Areas use the colour lightened by 0.6, future text
     * uses withAlpha 0.3, and future lines, dots and areas use withAlpha 0.15.
     */
    public void initPaints(int color) {
        setPaintColor(PaintType.LINE, color);
        setPaintColor(PaintType.WHITE_LINE, Color.WHITE);
        setPaintColor(PaintType.TEXT, color);
        setPaintColor(PaintType.VALUE_UNSET_TEXT, color);
        setPaintColor(PaintType.DOT, color);

        int areaColor = ColorUtils.lighten(color, 0.6);
        setPaintColor(PaintType.AREA, areaColor);

        setPaintColor(PaintType.TEXT_FUTURE, ColorUtils.withAlpha(color, 0.3));
        setPaintColor(PaintType.VALUE_UNSET_TEXT_FUTURE, ColorUtils.withAlpha(color, 0.3));

        setPaintColor(PaintType.LINE_FUTURE, ColorUtils.withAlpha(color, 0.15));
        setPaintColor(PaintType.AREA_FUTURE, ColorUtils.withAlpha(areaColor, 0.15));
        setPaintColor(PaintType.DOT_FUTURE, ColorUtils.withAlpha(color, 0.15));
    }


    public void setPaintColor(PaintType type, int color) {
        Paint paint = getPaint(type);
        if (paint != null) {
            paint.setColor(color);
        }
    }


    public boolean isFuture(int dayIdx) {
        // The comparison is strict, so today itself does not count as future.
        return dayIdx > todayIndex;
    }

    public boolean isAfterSelected(int dayIdx) {
        return dayIdx > selectedIndex;
    }

    public boolean isSelected(int dayIdx) {
        return dayIdx == selectedIndex;
    }

    public boolean isFirst(int dayIdx) {
        return dayIdx == 0;
    }

    public boolean isLast(int dayIdx) {
        return dayIdx == dayCount - 1;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setTodayIndex(int todayIndex) {
        this.todayIndex = todayIndex;
    }
}
