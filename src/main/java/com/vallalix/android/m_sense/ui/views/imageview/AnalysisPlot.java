/*
 * Draws a line chart of several value series and a mean series over a two-color background, with a
 * vertical onset marker, horizontal grid lines and labelled y ticks. Construction styles the
 * fields from XML and then builds Paint objects from them. onLayout derives three rectangles from
 * padding and margins and calls recalculate, which places the onset line and rebuilds the gradient
 * shaders and legend position from those rectangles. onDraw paints layers back to front, mapping
 * data through valueToY and indexToX into plotRect. Setters store new data and invalidate, some
 * also calling recalculate; before the first layout the rectangles are empty.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.R;
import com.vallalix.android.m_sense.util.ColorUtils;

import io.sweers.barber.Barber;

import java.util.HashMap;
import java.util.Map;

public class AnalysisPlot extends View {
    /**
     * Padding-based content box set in onLayout; contentRight and contentBottom are absolute
     * coordinates, contentWidth and contentHeight the box's sizes.
     */
    protected int paddingLeftPx, paddingTopPx;
    protected int contentRight, contentBottom;
    protected int contentHeight, contentWidth;
    protected int gridColor = Color.BLUE;
    protected int gridWidth = 3;
    /**
     * Takes gridWidth's initial 3 at construction; a later styled gridWidth does not change it,
     * only a styled onsetWidth does.
     */
    protected int onsetWidth = gridWidth;
    protected float onsetTextSize  = 30f;
    protected int onsetTextColor = Color.WHITE;
    protected int onsetRadius = 5;
    protected int yLabelColor = Color.DKGRAY;
    protected int yLabelTextSize = 5;

    /**
     * Only plotBottomMargin gets 40 here; plotTopMargin, like innerTop and innerBottom below,
     * starts at 0.
     */
    protected int plotTopMargin, plotBottomMargin = 40;
    protected int plotLeftMargin = 40, plotRightMargin = 10;
    protected int innerRight = 0, innerLeft = 0, innerTop, innerBottom;
    protected int labelMargin  = 10;

    /**
     * nValuesToPlot is the number of x intervals, so series are indexed 0 to nValuesToPlot
     * inclusive; onsetPosition is the index where the onset line sits and where the value series
     * stop.
     */
    protected int nValuesToPlot = 9;
    protected int onsetPosition = 7;
    protected  int onsetColor = Color.BLACK;
    protected int valuelineColor = Color.RED;
    protected int valueStrokeWidth = 3;
    protected int meanColor = Color.GREEN;
    protected int meanLineWidth = 5;
    protected int meanLegendColor = Color.GRAY;
    protected int meanLegendTextSize = 5;
    protected String meanLegendText;
    /**
     * Fade stops are fractions of plotRect's width, turned into shader positions by
     * toGradientPosition.
     */
    protected float valueFadeStart = 0.7f;
    protected float valueFadeEnd = 0.8f;
    protected float backgroundFadeStart = 0.7f;
    protected float backgroundFadeEnd = 0.8f;
    protected int lowColor = Color.RED;
    protected int highColor = Color.GREEN;

    float onsetLineX;
    private String onsetText = "5";

    /**
     * viewRect is the padded content area; plotRect, inset by the plot margins, maps data to
     * pixels; chartRect, inset by the inner margins, bounds the background, the onset line and the
     * gradients.
     */
    protected RectF viewRect = new RectF();
    protected RectF plotRect = new RectF();
    protected RectF onsetRect = new RectF();
    protected RectF chartRect = new RectF();

    protected Paint fillPaint, onsetLinePaint;
    private Paint backgroundPaint;
    protected Paint onsetTextPaint, gridPaint, valuesPaint, titlePaint;
    protected Paint yLabelPaint, meanPaint, meanLegendPaint, centerTextPaint;
    protected Paint tickPaint;

    /**
     * Sample range and data shown until setters replace them; each series must be longer than the
     * last index drawn from it, so meanToPlot needs at least nValuesToPlot + 1 entries.
     */
    protected float minYValue = 5;
    protected float maxYValue = 10;
    float[] yGridLines = {6,7,9};
    Map<Float, String> yLabels = new HashMap<>();
    float[][] valuesToPlot = {{5,7,8,Float.NaN,9,8,7,8,6,9},
            {9,8,6,8,6,9,9,8,7,7},
            {6,9,9,8,7,7,9,8,6,8,7}};
    float[] meanToPlot = {6.3f,6.3f,9.6f,7.1f,9.1f,8,8.3f,6.2f,6f,8f,7f};

    private Rect labelBounds = new Rect();
    Rect onsetBounds = new Rect();
    Path pathing = new Path();
    Path meanPath = new Path();
    float meanLegendY;

    public AnalysisPlot(Context context) {
        super(context);
        // Code-only construction skips styling, so every field keeps its initializer value.
        init(context, null);
    }

    public AnalysisPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styling runs before init because init copies the styled fields into paints; swapping the
        // two calls would build the paints from the defaults.
        Barber.style(this, attrs, R.styleable.AnalysisPlot);
        init(context, attrs);
    }

    public AnalysisPlot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Barber.style(this, attrs, R.styleable.AnalysisPlot, defStyleAttr);
        init(context, attrs);
    }


    protected void init(Context c, AttributeSet a) {
        // Below API 18 the view is drawn through a software layer instead of hardware
        // acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(gridWidth);

        onsetLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onsetLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        onsetLinePaint.setColor(onsetColor);
        onsetLinePaint.setStrokeWidth(onsetWidth);

        valuesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuesPaint.setStyle(Paint.Style.STROKE);
        valuesPaint.setStrokeWidth(valueStrokeWidth);

        centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // valuesPaint gets no plain color; the value color reaches it only through the shader
        // built in recalculate.
        setValuelineColor(valuelineColor);


        meanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        meanPaint.setStyle(Paint.Style.STROKE);
        meanPaint.setStrokeCap(Paint.Cap.ROUND);
        meanPaint.setStrokeJoin(Paint.Join.ROUND);
        meanPaint.setColor(meanColor);
        meanPaint.setStrokeWidth(meanLineWidth);

        meanLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        meanLegendPaint.setStyle(Paint.Style.STROKE);
        meanLegendPaint.setColor(meanLegendColor);
        meanLegendPaint.setTextSize(meanLegendTextSize);
        meanLegendPaint.setTextAlign(Paint.Align.RIGHT);

        backgroundPaint = new Paint();

        onsetTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onsetTextPaint.setColor(onsetTextColor);
        onsetTextPaint.setStyle(Paint.Style.FILL);
        onsetTextPaint.setTextSize(onsetTextSize);

        yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yLabelPaint.setStyle(Paint.Style.FILL);
        yLabelPaint.setColor(yLabelColor);
        yLabelPaint.setTextSize(yLabelTextSize);
        yLabelPaint.setTextAlign(Paint.Align.LEFT);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.WHITE);
        // Tick strokes are 1.4 times the label font spacing thick, so yLabelPaint's text size must
        // be set before this line; with the round cap each tick forms a white band behind its
        // label.
        tickPaint.setStrokeWidth(yLabelPaint.getFontSpacing() * 1.4f);


        // Layout previews get sample labels and grid lines; setYlabels measures with yLabelPaint,
        // so this block must stay after that paint is built.
        if (isInEditMode()) {
            Map<Float, String> ylabels = new HashMap<>();
            ylabels.put(5f, "5");
            ylabels.put(6f, "6");
            ylabels.put(7f, "7");
            ylabels.put(9f, "9");
            setYlabels(ylabels);
            setYGridLines(new float[]{5,6,7,8});
        }
    }

    /**
     * Only stores the color; it reaches valuesPaint and centerTextPaint through the shaders
     * rebuilt by recalculate, so it shows after the next layout or recalculating setter.
     */
    public void setValuelineColor(int color) {
        valuelineColor = color;
        invalidate();
    }

    /**
     * Sets both the mean line and the legend text paint, so the legend matches the line.
     */
    public void setMeanColor(int color) {
        meanColor = color;
        meanPaint.setColor(color);
        meanLegendPaint.setColor(color);
        invalidate();
    }

    public void setNValuesToPlot(int nValuesToPlot) {
        this.nValuesToPlot = nValuesToPlot;
        // Setters that change geometry or the mean series call recalculate, because the onset
        // line, shaders and legend position depend on them; setValuesToPlot, setYGridLines and
        // setOnsetValue only invalidate.
        recalculate();
        invalidate();
    }

    public void setMinYValue(float minYValue) {
        this.minYValue = minYValue;
        recalculate();
        invalidate();
    }

    public void setMaxYValue(float maxYValue) {
        this.maxYValue = maxYValue;
        recalculate();
        invalidate();
    }

    public void setOnSetValuePosition(int position) {
        onsetPosition = position;
        recalculate();
        invalidate();
    }

    public void setOnsetValue(String value) {
        onsetText = value;
        invalidate();
    }

    public void setMeanLegendText(String text) {
        meanLegendText = text;
        invalidate();
    }

    public void setValuesToPlot(float[][] values) {
        valuesToPlot = values;
        invalidate();
    }

    public void setMeanToPlot(float[] values) {
        meanToPlot = values;
        recalculate();
        invalidate();
    }

    public void setYGridLines(float[] gridLines) {
        yGridLines = gridLines;
        invalidate();
    }

    private int maxLabelWidth;

    public void setYlabels(Map<Float, String> yLabels) {
        this.yLabels = yLabels;
        // Widest label in pixels as measured by yLabelPaint; starting at Integer.MIN_VALUE, it
        // stays there for an empty map.
        maxLabelWidth = Integer.MIN_VALUE;
        for (Float y : yLabels.keySet()) {
            String label = yLabels.get(y);
            maxLabelWidth = (int) Math.max(
                    yLabelPaint.measureText(label, 0, label.length()),
                    maxLabelWidth);
        }

        invalidate();
    }

    private int[] gradientColors;
    private float[] gradientPositions;

    /**
     * Converts a fraction of plotRect's width to a fraction of chartRect's width for
     * LinearGradient stops; for example plotRect.left 40, plot width 300, chart width 350 and 0.7
     * give (40 + 210) / 350 = 0.714.
     */
    private float toGradientPosition(float posInPlot) {
        return (plotRect.left + posInPlot * plotRect.width()) / chartRect.width();
    }

    protected void recalculate() {
        // Float division spaces the indexes evenly: plot left 40, width 450, 9 values and onset 7
        // give 40 + 50 * 7 = 390.
        onsetLineX = plotRect.left + plotRect.width() / nValuesToPlot *  onsetPosition;
        onsetRect.set(plotRect.left, plotRect.top, onsetLineX, plotRect.bottom);

        // The background stays lowColor up to backgroundFadeStart, blends to highColor by
        // backgroundFadeEnd and stays highColor to the right edge.
        gradientColors = new int[]{lowColor, lowColor, highColor, highColor};
        gradientPositions = new float[]{0f, toGradientPosition(backgroundFadeStart), toGradientPosition(backgroundFadeEnd), 1f};
        Shader shader = new LinearGradient(chartRect.left, 0f, chartRect.right, 0f,
                gradientColors, gradientPositions, Shader.TileMode.REPEAT);
        backgroundPaint.setShader(shader);

        // Value lines and center text are fully transparent left of valueFadeStart and fade to
        // full valuelineColor by valueFadeEnd.
        int zeroColor = ColorUtils.withAlpha(valuelineColor, 0.0);
        int[] valueColors = new int[]{zeroColor, zeroColor, valuelineColor, valuelineColor};
        float[] valuePositions = new float[]{0f, toGradientPosition(valueFadeStart), toGradientPosition(valueFadeEnd), 1f};
        valuesPaint.setShader(new LinearGradient(chartRect.left, 0f, chartRect.right, 0f,
                valueColors, valuePositions, Shader.TileMode.REPEAT));
        centerTextPaint.setShader(new LinearGradient(chartRect.left, 0f, chartRect.right, 0f,
                valueColors, valuePositions, Shader.TileMode.REPEAT));

        // Finds the largest canvas y, the lowest point on screen, of the mean from the onset index
        // to the last index, skipping NaN entries.
        meanLegendY = -Float.MIN_VALUE;
        for (int i=onsetPosition; i<=nValuesToPlot; ++i) {
            if (!Float.isNaN(meanToPlot[i]))
                meanLegendY = Math.max(meanLegendY, valueToY(meanToPlot[i]));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isInEditMode()) {
            prepareEditPreview();
        }

        // Rectangles are rebuilt on every layout and recalculate follows, so sizes, shaders and
        // the onset line track the view's current size.
        paddingLeftPx = getPaddingLeft();
        paddingTopPx = getPaddingTop();

        contentRight = getWidth() - getPaddingRight();
        contentBottom = getHeight() - getPaddingBottom();

        contentHeight = contentBottom - paddingTopPx;
        contentWidth = contentRight - paddingLeftPx;

        viewRect.set(paddingLeftPx, paddingTopPx, contentRight, contentBottom);

        // Data coordinates map into plotRect; with default margins and no padding, a 500x300 view
        // gives plotRect (40, 0, 490, 260).
        plotRect.set(
                paddingLeftPx + plotLeftMargin,
                paddingTopPx + plotTopMargin,
                contentRight - plotRightMargin,
                contentBottom - plotBottomMargin
        );

        // chartRect is inset by the inner margins, all 0 by default, so it spans the whole content
        // box unless styled.
        chartRect.set(
                paddingLeftPx + innerLeft,
                paddingTopPx + innerTop,
                contentRight - innerRight,
                contentBottom - innerBottom
        );

        recalculate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are painted back to front: background, grid, onset marker, value series, mean, y
        // labels, then the legend on top.
        canvas.drawRect(chartRect, backgroundPaint);
        drawGridLines(canvas);
        canvas.drawLine(onsetLineX, chartRect.top, onsetLineX, chartRect.bottom, onsetLinePaint);
        canvas.drawCircle(onsetLineX, chartRect.bottom, onsetRadius, onsetLinePaint);
        drawOnsetText(canvas, onsetText, onsetLineX, chartRect.bottom);
        drawValues(canvas, valuesToPlot);
        drawMean(canvas, meanToPlot);
        drawYLabels(canvas);
        if (meanLegendText != null) {
            // Right-aligned at the content edge, one line spacing below the lowest mean point
            // after the onset.
            canvas.drawText(meanLegendText, contentRight, meanLegendY + meanLegendPaint.getFontSpacing(), meanLegendPaint);
        }
    }

    private void drawYLabels(Canvas canvas) {
        for (Float y : yLabels.keySet()) {
            float canvasY = valueToY(y);
            yLabelPaint.getTextBounds(yLabels.get(y), 0, yLabels.get(y).length(), labelBounds);
            // Shifting the baseline down by two fifths of the text height roughly centers the
            // label on its y value.
            float labelY = canvasY + labelBounds.height() * 2 / 5f;
            // Each tick starts labelMargin past the left padding and is as long as its label is
            // wide, so it sits behind the text as a band.
            float tickStartX = labelMargin + paddingLeftPx;
            float tickEndX = tickStartX + labelBounds.width();
            canvas.drawLine(tickStartX, canvasY, tickEndX, canvasY, tickPaint);
            canvas.drawText(yLabels.get(y), tickStartX, labelY, yLabelPaint);
        }
    }

    private void drawGridLines(Canvas canvas) {
        for (float gridLineLevel : yGridLines) {
            float gridLineY = valueToY(gridLineLevel);
            // Grid lines run from x 0 to contentWidth, ignoring plotRect's horizontal margins.
            canvas.drawLine(0, gridLineY, contentWidth, gridLineY, gridPaint);
        }
    }

    protected void prepareEditPreview() {
    }

    private void drawOnsetText(Canvas canvas, String string, float onsetLineX, float bottom) {
        onsetTextPaint.getTextBounds(string, 0, string.length(), onsetBounds);
        // exactCenterY is negative for text above the baseline, so subtracting it centers the text
        // vertically on bottom, over the onset circle; subtracting half the text width centers it
        // on the line.
        float y = bottom - onsetBounds.exactCenterY() + 1;
        float x = onsetLineX - onsetTextPaint.measureText(string) / 2f;
        canvas.drawText(string, x, y, onsetTextPaint);
    }

    public float getPlotHeight() {
        return plotRect.height();
    }

    public float getPlotWidth() {
        return plotRect.width();
    }

    private float getYScaleFactor() {
        // Pixels per data unit: a 260px plot over the range 5 to 10 gives 52; equal min and max
        // give an infinite factor.
        return getPlotHeight() / (maxYValue - minYValue);
    }

    private float getXScaleFactor() {
        return getPlotWidth() / nValuesToPlot;
    }

    public float valueToY(float y) {
        // Higher values map to smaller y; with plotRect.top 0, height 260 and range 5 to 10, the
        // value 7 maps to 260 - 2 * 52 = 156. Values outside the range land outside plotRect.
        return plotRect.top + getPlotHeight() - (y - minYValue) * getYScaleFactor();
    }

    public float indexToX(float i){
        // Index nValuesToPlot maps to plotRect.right, so n intervals hold n + 1 points.
        return plotRect.left + getXScaleFactor() * i;
    }

    protected void drawSeries(Canvas canvas, Paint paint, float[] series, int start, int stop){
        // Draws series[start..stop] inclusive as polylines split at NaN entries. A run is drawn
        // when a NaN follows it or when stop is reached, so every run of numbers is drawn once.
        pathing.reset();

        if (isInEditMode()) pathing = new Path();
        float x, y;
        for (int i=start; i<=stop; ++i) {
            x = indexToX(i);
            if (Float.isNaN(series[i])) {
                if (!pathing.isEmpty()) {
                    canvas.drawPath(pathing, paint);
                    pathing.reset();

                    if (isInEditMode()) pathing = new Path();
                }
            }
            else {
                y = valueToY(series[i]);
                if (pathing.isEmpty()) {
                    pathing.moveTo(x, y);
                    // A run's first point starts as a zero-length path; the dot check below only
                    // covers points strictly between start and stop, so a lone point at either end
                    // gets no dot.
                    pathing.lineTo(x, y);

                    // an isolated point has no neighbours to connect to, so draw it as a dot
                    if (i > start && i < stop && Float.isNaN(series[i - 1]) && Float.isNaN(series[i + 1])) {
                        canvas.drawCircle(x, y, paint.getStrokeWidth() / 2f, paint);
                    }
                } else pathing.lineTo(x, y);

                // The final index draws the open run; if stop is NaN, that run was already drawn
                // above.
                if (i == stop) {
                    canvas.drawPath(pathing, paint);
                }
            }
        }
    }

    protected void drawValues(Canvas canvas, float[][] valuesToPlot) {
        for (int a=0; a<valuesToPlot.length; ++a) {
            // Value series stop at the onset index, while the mean below runs to nValuesToPlot.
            drawSeries(canvas, valuesPaint, valuesToPlot[a], 0, onsetPosition);
        }
    }

    protected void drawMean(Canvas canvas, float[] meanToPlot) {
        drawSeries(canvas, meanPaint, meanToPlot, 0, nValuesToPlot);
    }

    public void setTypeface(Typeface tf) {
        // Applies the typeface to every text paint except meanLegendPaint.
        onsetTextPaint.setTypeface(tf);
        titlePaint.setTypeface(tf);
        yLabelPaint.setTypeface(tf);
        centerTextPaint.setTypeface(tf);
        invalidate();
    }
}
