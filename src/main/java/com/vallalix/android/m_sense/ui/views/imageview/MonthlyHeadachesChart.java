/*
 * Draws one calendar month of headache episodes as bars over a day grid. A bar's horizontal extent
 * maps the episode's start and end times onto the month's span, its height maps intensity onto a 0
 * to 10 scale, and its colour and texture follow the headache type. setMonth fixes the month
 * bounds, the day count and the Monday days, then requests layout. setValues turns FactorQty
 * records into long arrays compared against those bounds, so it needs setMonth to run first.
 * onMeasure sets the width to days times dayWidth plus the label column, loading sample data if no
 * month is set. onLayout derives plotRect, which every drawing step uses.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class MonthlyHeadachesChart extends View {

    // DRAWING TOOLS
    // MAIN CHART AREA
    private Paint fillPaint, gridPaint, dayLabelPaint, highlightGridPaint;
    // TOP CHART AREA
    private Paint dashedLinePaint, axisPaint, yLabelPaint, rightDayLabelPaint, titleLabelPaint;

    private int labelsLeft;
    /**
     * Area for the bars. Its left side is shifted right by padding plus yLabelsWidth, its top down
     * by topPadding, and its bottom raised by bottomInset to leave room for the day labels.
     */
    RectF plotRect;

    // STYLE PROPERTIES
    // MAIN CHART AREA
    protected int migraineColor = Color.RED;
    protected int tthColor = Color.BLUE;
    protected int otherColor = Color.BLACK;
    protected int futureColor = Color.GRAY;
    protected int gridColor = Color.GRAY;
    protected int highlightColor = Color.GRAY;
    protected int gridStrokeWidth = 1;
    protected int highlightStrokeWidth = 1;
    protected int dayLabelColor = Color.GRAY;
    protected float dayLabelTextSize;
    protected int bottomInset;
    // TOP CHART AREA
    protected int dashedLineColor = Color.GRAY;
    protected int axisColor = Color.GRAY;
    protected int dashedLineWidth = 1;
    protected int axisStrokeWidth = 1;
    protected int yLabelColor = Color.GRAY;
    protected float yLabelTextSize;
    protected String mildLabel = "mild";
    protected String moderateLabel = "moderate";
    protected String severeLabel = "severe";
    protected String intensityLabel = "Intensity";
    protected float yLabelsWidth = 10.f;
    protected float topPadding = 10.f;
    protected boolean drawYLabels;
    protected int dayWidth;

    // MEASUREMENTS
    // GENERAL
    private int nowLabelIndex = -1;
    private int chartHeight, chartWidth;
    // MAIN CHART AREA
    private long monthStartMillis;
    private long monthEndMillis;
    private long nowMillis;
    /**
     * One millisecond short of the full month, because monthEndMillis is the month's last
     * millisecond.
     */
    private long monthLength;
    private float maxValue;
    private ArrayList<Integer> highlightedDays;
    // TOP CHART AREA
    private int dayLabelHeight, yLabelHeight, titleHeight;
    Rect textBounds;

    // VALUES TO DISPLAY
    private List<long[]> headacheEntries;
    /**
     * setValues sets these two flags when any entry runs past the month's start or end. drawEntry
     * then drops the texture inset on that edge, so the bar appears to continue.
     */
    private boolean startsBeforeMonth;
    private boolean endsAfterMonth;
    /**
     * Minimum bar height in pixels, also used as the width of the solid border left around each
     * bar's texture.
     */
    private float mminBarHeight;

    boolean hasMeasured = false;

    // TEXTURE SHADERS
    private BitmapShader migraineShader, tthShader, otherShader, futureShader;
    private BitmapShader currentShader = null;

    /**
     * Intensities at which horizontal lines are drawn. The rotated labels sit at the midpoints of
     * the bands 0 to 2.5, 2.5 to 6.5 and 6.5 to 10, which are 1.25, 4.5 and 8.25.
     */
    static float[] gridValues = new float[]{2.5f, 6.5f, 10f};

    public MonthlyHeadachesChart(Context context) {
        super(context);
        plotRect = new RectF();
        textBounds = new Rect();
        initPaints();
    }

    public MonthlyHeadachesChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // textBounds must exist before initPaints, which measures label text into it.
        plotRect = new RectF();
        textBounds = new Rect();
        // Styling runs before initPaints so that the paints and text measurements use the styled
        // sizes and colours.
        Barber.style(this, attrs, AppResources.Styleable.MonthlyHeadachesChart);
        initPaints();
    }

    public MonthlyHeadachesChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        plotRect = new RectF();
        textBounds = new Rect();
        Barber.style(this, attrs, AppResources.Styleable.MonthlyHeadachesChart, defStyleAttr);
        initPaints();
    }

    /**
     * Fills the chart with fixed sample data. It sets December 2016 and adds five entries, the
     * last one twice, in the same long[] layout as setValues. It also marks data as starting
     * before the month.
     */
    protected void loadSampleData() {
         setMonth(2016, 12);

        DateTime month = DateTime.now(MsenseApplication.getAppTimeZone()).withYear(2016).withMonthOfYear(12);
        headacheEntries = new ArrayList<>();
        long [] entry1 = new long[] {month.withDayOfMonth(10).withTimeAtStartOfDay().getMillis(), month.withDayOfMonth(15).withTimeAtStartOfDay().getMillis(), Headache.Type.MIGRAINE.ordinal(), 8};
        headacheEntries.add(entry1);
        long [] entry2 = new long[] {month.withDayOfMonth(4).withTimeAtStartOfDay().getMillis(), month.withDayOfMonth(6).withTimeAtStartOfDay().getMillis(), Headache.Type.TTH.ordinal(), 10};
        headacheEntries.add(entry2);
        long [] entry3 = new long[] {month.withDayOfMonth(1).withTimeAtStartOfDay().getMillis(), month.withDayOfMonth(2).withTimeAtStartOfDay().getMillis(), Headache.Type.MIGRAINE_PROBABLE.ordinal(), 3};
        headacheEntries.add(entry3);
        long [] entry4 = new long[] {month.withDayOfMonth(16).withTimeAtStartOfDay().getMillis(), month.withDayOfMonth(17).withTimeAtStartOfDay().getMillis(), Headache.Type.MIGRAINE.ordinal(), 0};
        headacheEntries.add(entry4);
        headacheEntries.add(entry4);

        startsBeforeMonth = true;
    }

    /**
     * Builds every paint from the current style fields, then derives the label heights from the
     * resulting text sizes. It also zeroes the label column when y labels are off and decodes the
     * four tiling textures.
     */
    private void initPaints() {

        // MAIN CHART AREA
        dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        dayLabelPaint.setTextAlign(Paint.Align.CENTER);
        dayLabelPaint.setColor(dayLabelColor);
        dayLabelPaint.setTextSize(dayLabelTextSize);

        highlightGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightGridPaint.setColor(highlightColor);
        highlightGridPaint.setStrokeWidth(highlightStrokeWidth);
        highlightGridPaint.setStyle(Paint.Style.STROKE);

        // gridPaint copies the highlight paint's anti-alias flag and stroke style, then overrides
        // the width and colour.
        gridPaint = new Paint(highlightGridPaint);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        gridPaint.setColor(gridColor);

        // TOP CHART AREA
        yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        yLabelPaint.setTextAlign(Paint.Align.CENTER);
        yLabelPaint.setColor(yLabelColor);
        yLabelPaint.setTextSize(yLabelTextSize);

        titleLabelPaint = new Paint(yLabelPaint);
        titleLabelPaint.setTextAlign(Paint.Align.LEFT);

        rightDayLabelPaint = new Paint(dayLabelPaint);
        rightDayLabelPaint.setTextAlign(Paint.Align.RIGHT);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setStyle(Paint.Style.STROKE);

        dashedLinePaint = new Paint(axisPaint);
        dashedLinePaint.setColor(dashedLineColor);
        dashedLinePaint.setStrokeWidth(dashedLineWidth);
        // Dashes are 7 px on and 5 px off.
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{7, 5}, 0));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        mminBarHeight = 3f;


        //Measure texts
        dayLabelPaint.getTextBounds("1", 0, 1, textBounds);
        dayLabelHeight = textBounds.height();
        titleLabelPaint.getTextBounds(intensityLabel, 0, intensityLabel.length(), textBounds);
        titleHeight = textBounds.height();
        // Measuring the three labels as one string gives the tallest glyph height across all of
        // them. drawRotatedLabel uses this height as its x offset.
        yLabelPaint.getTextBounds(mildLabel + moderateLabel + severeLabel, 0, mildLabel.length() + moderateLabel.length() + severeLabel.length(), textBounds);
        yLabelHeight = textBounds.height();

        maxValue = 10f;
        // With y labels off, the label column collapses so the plot starts at the left padding.
        if (!isDrawYLabels()) yLabelsWidth = 0;

        // INIT SHADERS
        Bitmap migraineTexture = BitmapFactory.decodeResource(getResources(), R.drawable.texture_migraine_3x3);
        // REPEAT in both directions tiles the small texture bitmap over any bar size.
        migraineShader = new BitmapShader(migraineTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap tthTexture = BitmapFactory.decodeResource(getResources(), R.drawable.texture_tth_6x3);
        tthShader = new BitmapShader(tthTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap otherTexture = BitmapFactory.decodeResource(getResources(), R.drawable.texture_other_3x3);
        otherShader = new BitmapShader(otherTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap futureTexture = BitmapFactory.decodeResource(getResources(), R.drawable.texture_future_3);
        futureShader = new BitmapShader(futureTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width always comes from the day count. The first pass after a month is known
        // measures through super with that exact width. Later passes skip super and reuse the last
        // measured height, so the height is fixed after the first measure.
        if (nowLabelIndex == -1) {
            //data hasn't been loaded yet
            loadSampleData();
            // The width passed here is the day count times dayWidth plus the label column. For
            // example, 31 days at 20 px with a 10 px column gives 630. This raw number is handed
            // to super.onMeasure wrapped in an exact MeasureSpec.
            super.onMeasure(MeasureSpec.makeMeasureSpec(nowLabelIndex * dayWidth + (int) yLabelsWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else if (!hasMeasured){
            hasMeasured = true;
            super.onMeasure(MeasureSpec.makeMeasureSpec(nowLabelIndex * dayWidth + (int) yLabelsWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            setMeasuredDimension(nowLabelIndex * dayWidth + (int) yLabelsWidth, getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int l = getPaddingLeft();
        int t = getPaddingTop();
        int r = getWidth() - getPaddingRight();
        int b = getHeight() - getPaddingBottom();

        chartHeight = b - t;
        chartWidth = r - l;

        // The right edge is the padded edge, so bar positions depend on the measured width
        // matching days times dayWidth.
        plotRect.set(0 + l + yLabelsWidth, t + topPadding, r, b - bottomInset);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shading only applies while the current time is before the month's last millisecond, so a
        // past month shows none.
        if (nowMillis < monthEndMillis) {
            drawFutureArea(canvas); //don't draw future if the month is over
        }

        // Drawing order matters: the axes and future shading go under the bars, and the day grid
        // goes last so its lines stay visible over them.
        drawAxes(canvas);
        for (long[] value : headacheEntries) {
            drawEntry(canvas, value);
        }
        drawDayGrid(canvas);

    }

    private void drawFutureArea(Canvas canvas) {
        float top = plotRect.bottom;
        // top holds the plot's bottom edge and bottom holds its top edge, matching drawBlock,
        // which takes the lower y first.
        float bottom = top - (plotRect.bottom - plotRect.top);
        // Maps elapsed time to x. With plot left 10, width 600 and a quarter of the month gone,
        // the shading starts at 160.
        float left = (float) (plotRect.left + (nowMillis - monthStartMillis) * 1.f / monthLength * plotRect.width());
        float right = plotRect.left + plotRect.width();

        fillPaint.setColor(futureColor);
        fillPaint.setShader(futureShader);
        drawBlock(canvas, fillPaint, top, bottom, left, right);
        // The shader is cleared because fillPaint is shared and later fills must be solid unless
        // they set their own texture.
        fillPaint.setShader(null);
    }

    private void drawAxes(Canvas canvas) {
        // draw all grid lines
        for (float y : gridValues) {
            int yLocation = valueToY(y);
            canvas.drawLine(isDrawYLabels() ? labelsLeft : plotRect.left, yLocation, plotRect.right, yLocation, axisPaint);
        }

        if (isDrawYLabels()) {
            drawRotatedLabel(canvas, mildLabel, valueToY(1.25f));
            drawRotatedLabel(canvas, moderateLabel, valueToY(4.5f));
            drawRotatedLabel(canvas, severeLabel, valueToY(8.25f));
            //draw header
            canvas.drawText(intensityLabel, 0, titleHeight, titleLabelPaint);
        }
    }

    private int valueToY(float value) {
        // Maps 0 to the plot bottom and maxValue to the plot top. With top 10, height 200 and
        // value 2.5, this gives 10 + 0.75 × 200 = 160.
        return Math.round(plotRect.top + (maxValue - value) / maxValue * plotRect.height());
    }

    private void drawRotatedLabel(Canvas canvas, String text, int yPos) {
        // After the -90° turn, the glyphs extend left of x by up to the text height, so offsetting
        // by yLabelHeight keeps them to the right of labelsLeft. Centre alignment centres each
        // label on yPos.
        int x = labelsLeft + yLabelHeight;
        // save and restore confine the rotation to this label.
        canvas.save();
        canvas.rotate(-90, x, yPos);
        canvas.drawText(text, x, yPos, yLabelPaint);
        canvas.restore();
    }

    private void drawDayGrid(Canvas canvas) {
        // draw lower grid
        float labelsTop = plotRect.bottom + bottomInset - dayLabelHeight;
        // dayLabelHeight is an int, so the third is integer division. A height of 10 gives a
        // baseline 3 px above the inset bottom.
        float labelTop = plotRect.bottom + bottomInset - dayLabelHeight * 1 / 3; //point at which day numbers are drawn

        // The half-stroke offset puts the zero line just below the plot bottom, so it does not
        // cover the bars' base.
        float zeroLineY = valueToY(0.0f) + axisPaint.getStrokeWidth() / 2; //y position at which the line for 0 is drawn
        canvas.drawLine(isDrawYLabels() ? labelsLeft : plotRect.left, zeroLineY, plotRect.right, zeroLineY, axisPaint);

        for (int i = 1; i <= nowLabelIndex; i++) {
            float dayLeft = plotRect.left + (float) dayWidth * (i - 1);
            float dayRight = plotRect.left + (float) dayWidth * i;
            // Day lines start below the zero line's stroke. The floor of half the stroke width is
            // 0 for width 1 and 1 for width 3.
            float dayTop = Math.round(plotRect.bottom + Math.floor(axisPaint.getStrokeWidth() / 2.0f));
            // highlightedDays holds the day numbers of Mondays, so lines at the start of each week
            // use the highlight paint.
            if (highlightedDays.contains(i)) {
                canvas.drawLine(dayLeft, dayTop, dayLeft, labelsTop, highlightGridPaint);
            } else {
                canvas.drawLine(dayLeft, dayTop, dayLeft, labelsTop, gridPaint);
            }
            // Only the last day also gets a line on its right edge, which closes the grid.
            if (i == nowLabelIndex) {
                // If day nowLabelIndex − 6 is a Monday, the last day is a Sunday, so the closing
                // line marks a week start and is highlighted. For example, in a 30-day month where
                // the 24th is a Monday, this line is highlighted.
                if (highlightedDays.contains(nowLabelIndex - 6)) {
                    canvas.drawLine(dayRight, dayTop, dayRight, labelsTop, highlightGridPaint);
                } else {
                    canvas.drawLine(dayRight, dayTop, dayRight, labelsTop, gridPaint);
                }
            }
            // Labels are centred in their day cell. With plot left 10 and dayWidth 20, day 1's
            // label is at 20.
            float dayMidPoint = Math.round((dayLeft + dayRight) / 2.0f);

            canvas.drawText(String.valueOf(i), dayMidPoint, labelTop, dayLabelPaint);
        }
    }

    protected void drawEntry(Canvas canvas, long[] value) {
        // Episodes are clamped to the month so bars never extend past the plot edges.
        long startMillis = Math.max(value[0], monthStartMillis);
        long endMillis = Math.min(value[1], monthEndMillis);
        long type = value[2];
        long intensity = value[3];

        float top = plotRect.bottom;
        float bodyHeight = plotRect.bottom - plotRect.top;
        // Height scales with intensity but never drops below mminBarHeight. With a 200 px plot,
        // intensity 8 gives 160 and intensity 0 still gives 3.
        float bottom = top - Math.max(mminBarHeight, intensity * bodyHeight / maxValue);
        float left = (float) (plotRect.left + (startMillis - monthStartMillis) * 1.f / monthLength * plotRect.width());
        // At least 1 px wide, so a very short episode stays visible.
        float right = Math.max(left + 1f, (float) (plotRect.left + (endMillis - monthStartMillis) * 1.f / monthLength * plotRect.width()));

        // Only MIGRAINE and TTH get their own colour and texture; every other type uses otherColor
        // and otherShader.
        switch (Headache.Type.fromQtyValue(type)) {
            case MIGRAINE:
                fillPaint.setColor(migraineColor);
                currentShader = migraineShader;
                break;
            case TTH:
                fillPaint.setColor(tthColor);
                currentShader = tthShader;
                break;
            default:
                fillPaint.setColor(otherColor);
                currentShader = otherShader;
                break;
        }

        // A solid block is drawn first. The texture then goes inside it, inset by mminBarHeight on
        // the top, left and right, leaving a solid border.
        drawBlock(canvas, fillPaint, top, bottom, left, right);


        // Adding moves the textured area's top edge down, because y grows downward.
        float effectiveBottom = bottom + mminBarHeight;
        float effectiveLeft = left + mminBarHeight;
        float effectiveRight = right - mminBarHeight;

        // no inset on a side where the entry touches a month boundary that entries extend past
        if ((startMillis == monthStartMillis) && startsBeforeMonth) {
            effectiveLeft = left;
        }
        if ((endMillis == monthEndMillis) && endsAfterMonth) {
            effectiveRight = right;
        }
        // only draw the texture if the inset block is wider than 2px
        if (effectiveRight - effectiveLeft > 2f) {
            fillPaint.setShader(currentShader);
            drawBlock(canvas, fillPaint, top, effectiveBottom, effectiveLeft, effectiveRight);
            fillPaint.setShader(null);
        }
    }

    /**
     * The lower y comes first. Both callers pass plotRect.bottom there and the bar's upper edge
     * second.
     */
    protected void drawBlock(Canvas canvas, Paint paint, float bottom, float top, float left, float right){
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void setValues(Collection<FactorQty> values) {
        DateTimeZone tz = MsenseApplication.getAppTimeZone();
        headacheEntries = new ArrayList<>();
        Headache headacheManager = FactorManager.getInstance().getHeadache();
        // The flags are reset so they reflect only this batch of values.
        startsBeforeMonth = false;
        endsAfterMonth = false;
        for (FactorQty value : values) {
            FactorQty intensity = headacheManager.getIntensityQuantity(value);
            // Only values whose intensity quantity is not new become entries. The others draw no
            // bar.
            if (!intensity.isNew()) {
                long[] entry = new long[4];
                // withZoneRetainFields keeps the local date and time fields and reinterprets them
                // in the app time zone, so the millis line up with the month bounds from setMonth.
                long startMillis = value.getBegin().withZoneRetainFields(tz).getMillis();
                if (startMillis < monthStartMillis) startsBeforeMonth = true;
                entry[0] = startMillis;
                long endMillis = value.getEnd().withZoneRetainFields(tz).getMillis();
                if (endMillis > monthEndMillis) endsAfterMonth = true;
                entry[1] = endMillis;
                entry[2] = Math.round(value.getValue());
                entry[3] = Math.round(intensity.getValue());
                headacheEntries.add(entry);
            }
        }
    }

    public void setMonth(int year, int month) {
        DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());
        // The day is set to 1 after the year and month are changed, so the current day of month
        // has no effect on the result.
        DateTime startOfMonth = now.withYear(year).withMonthOfYear(month).withDayOfMonth(1).withTimeAtStartOfDay();

        // One millisecond before the next month starts, which is the month's last instant.
        DateTime endOfMonth = startOfMonth.plusMonths(1).minusMillis(1);

        monthStartMillis = startOfMonth.getMillis();
        monthEndMillis = endOfMonth.getMillis();
        nowMillis = now.getMillis();

        monthLength = monthEndMillis - monthStartMillis;
        // Day of month of the month's last day, which is the day count. For a leap-year February
        // this gives 29.
        nowLabelIndex = startOfMonth.plusMonths(1).minusDays(1).getDayOfMonth();

        // A layout request is needed because the measured width depends on the day count.
        requestLayout();

        DateTime firstMonday = startOfMonth;
        // withDayOfWeek stays inside the same Monday-to-Sunday week, so jumping a week ahead first
        // lands on the first Monday after the 1st. A Wednesday 1st gives the 6th, and a Sunday 1st
        // gives the 2nd.
        if (firstMonday.getDayOfWeek() != DateTimeConstants.MONDAY) {
            firstMonday = firstMonday.plusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY);
        }
        highlightedDays = new ArrayList<>();
        // Collects every Monday in the month. With a Wednesday 1st in a 30-day month, the days are
        // 6, 13, 20 and 27.
        while (!firstMonday.isAfter(endOfMonth)) {
            highlightedDays.add(firstMonday.getDayOfMonth());
            firstMonday = firstMonday.plusWeeks(1);
        }
    }

    public void setTypeface(Typeface tf) {
        invalidate();
    }

    public boolean isDrawYLabels() {
        return drawYLabels;
    }

    public void setDrawYLabels(boolean drawLabels) {
        this.drawYLabels = drawLabels;
        // Turning labels off also collapses the label column to 0 and redraws.
        if (!drawLabels) {
            yLabelsWidth = 0;
            invalidate();
        }
    }

}
