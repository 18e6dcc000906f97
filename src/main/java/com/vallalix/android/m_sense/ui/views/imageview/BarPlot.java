/*
 * Draws a bar chart of PieChartEntry values. The content width is split into equal columns, one
 * per entry, each with a bar scaled between minValue and maxValue and a value text above the bar;
 * an x-axis line and labels run below. updateValues derives the range and builds concatenated text
 * used only for measuring. onDraw measures text heights, lays out the columns and hands each one
 * to drawBarEntry, which calls the overridable getValueSpaceHeight and drawEntryValue. Barber
 * writes the styling attributes into fields before initPaints builds the paints from them, so
 * later changes go through the setters.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.List;

public class BarPlot extends View {
    /**
     * Entries to plot; null or empty makes onDraw draw nothing. The list is held by reference, so
     * changes to the caller's list show on the next draw.
     */
    protected List<PieChartEntry> values;

    /**
     * Scale range set by updateValues or the setters; drawBarEntry unboxes both, so they must be
     * non-null whenever values is.
     */
    protected Float minValue;
    protected Float maxValue;
    /**
     * When non-null, these labels are spread evenly under the chart in place of the per-entry
     * labels, whatever their count.
     */
    protected List<String> labels;

    protected Paint barPaint;
    protected Paint barOutlinePaint;
    protected Paint valueTextPaint;
    protected Paint xAxisPaint;
    protected Paint xAxisTextPaint;

    protected float valueTextSize;
    protected float xAxisLabelTextSize;
    protected int valueTextPadding = 10;
    protected int defaultValueTextColor = Color.GRAY;
    protected String defaultValueFormat = "%.0f";
    protected String nullValueText = "";
    protected int defaultBarColor = Color.BLUE;
    protected int barWidth = 10;
    protected boolean showOutline = false;
    protected int barOutlineWidth = 2;


    protected int xAxisColor = Color.GRAY;
    protected int xAxisLabelColor = Color.GRAY;
    protected int xAxisStrokeWidth = 1;
    protected int xAxisLabelSpaceHeight = 3;


    /**
     * Concatenations of all label or value texts, used only to measure one text height that covers
     * every glyph drawn.
     */
    String xAxisText;
    String valueText;

    protected int xAxisTextHeight;
    protected int valueTextHeight;


    /**
     * Scratch objects overwritten on every measure and draw call.
     */
    Rect textBounds = new Rect();
    RectF barRect = new RectF();






    public BarPlot(Context context) {
        super(context);
        initPaints();
    }

    public BarPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styling runs before initPaints because the paints read text sizes, colours and widths
        // from the styled fields.
        Barber.style(this,attrs,AppResources.Styleable.BarPlot);
        initPaints();

    }

    public BarPlot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this,attrs,AppResources.Styleable.BarPlot,defStyle);
        initPaints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fills the chart with sample data while the view is rendered in a layout editor.
        if(isInEditMode()){
            populatePreview();
        }
    }

    /**
     * The sample has a zero and a null entry and three labels for seven bars, so the preview shows
     * the null text and label spacing independent of the bars.
     */
    protected void populatePreview() {
        List<PieChartEntry> entries = new ArrayList<>();
        entries.add(new PieChartEntry(0f,"Mo",null));
        entries.add(new PieChartEntry(12f,"Di",null));
        entries.add(new PieChartEntry(4f,"Mi",null));
        entries.add(new PieChartEntry(null,"Do",null));
        entries.add(new PieChartEntry(13f,"Fr",null));
        entries.add(new PieChartEntry(14f,"Sa",null));
        entries.add(new PieChartEntry(16f,"So",null));
        setValues(entries);

        List<String> labels = new ArrayList<String>();
        labels.add("Test1");
        labels.add("Test3");
        labels.add("Test5");
        setLabels(labels);

    }


    private void initPaints() {
        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        valueTextPaint.setTextAlign(Paint.Align.LEFT);
        valueTextPaint.setColor(defaultValueTextColor);
        valueTextPaint.setTextSize(valueTextSize);

        xAxisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        xAxisTextPaint.setTextAlign(Paint.Align.LEFT);
        xAxisTextPaint.setColor(xAxisLabelColor);
        xAxisTextPaint.setTextSize(xAxisLabelTextSize);

        xAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xAxisPaint.setStrokeWidth(xAxisStrokeWidth);
        xAxisPaint.setColor(xAxisColor);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barOutlinePaint.setStyle(Paint.Style.STROKE);
        barOutlinePaint.setStrokeWidth(barOutlineWidth);


    }

    /**
     * Leaves the previous height in place when there is no text to measure.
     */
    private void updateValueTextHeight(){
        if(valueText!=null && !valueText.isEmpty()) {
            valueTextPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
            valueTextHeight = textBounds.height();
        }
    }

    private void updateXAxisTextHeight(){
        if(xAxisText!=null && !xAxisText.isEmpty()) {
            xAxisTextPaint.getTextBounds(xAxisText, 0, xAxisText.length(), textBounds);
            xAxisTextHeight = textBounds.height();
        }
    }

    /**
     * Centres the text both ways on the point: with bounds top -20 and bottom 5 (height 25), the
     * baseline lands at centerY+7 and the glyphs span centerY-13 to centerY+12. Null or empty text
     * is drawn as a single space.
     */
    private void drawText(Canvas canvas, float centerX, float centerY, Paint textPaint, String text){
        if(text==null || text.isEmpty()){
            text=" ";
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = centerX-textBounds.width()/2f;
        float y = centerY-textBounds.bottom+textBounds.height()/2;
        canvas.drawText(text,x,y,textPaint);
    }

    /**
     * Centres horizontally like drawText but puts the baseline height/2 below centerY, using the
     * shared height rather than this text's own bounds, so every label sits on one baseline.
     */
    protected void drawTextWithOffset(Canvas canvas, float centerX, float centerY, int height, Paint textPaint, String text){
        if(text==null || text.isEmpty()){
            text=" ";
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = centerX-textBounds.width()/2f;
        float y = height/2+centerY;
        canvas.drawText(text,x,y,textPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(values==null || values.isEmpty())
            return;

        // Heights are remeasured on each draw, since the texts or text sizes may have changed
        // since the last one.
        updateValueTextHeight();
        updateXAxisTextHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getWidth() - getPaddingRight();
        int paddingBottom = getHeight() - getPaddingBottom();
        int width = paddingRight - paddingLeft;
        int height = paddingBottom - paddingTop;

        // The label row takes the bottom xAxisTextHeight pixels, the axis line sits
        // xAxisLabelSpaceHeight above it, and bars grow up to the axis.
        int labelY = height - xAxisTextHeight;
        int xAxisY = height-(xAxisTextHeight+xAxisLabelSpaceHeight);
        // Integer step: a 705-pixel width with 7 entries gives 100-pixel columns and leaves 5
        // pixels unused at the right.
        int barStepSize = width / values.size();

        canvas.drawLine(0,xAxisY,width,xAxisY,xAxisPaint);
        int idx = 0;
        for(PieChartEntry entry: values){
            float cx = idx*barStepSize+paddingLeft;
            barRect.set(cx,paddingTop,(idx+1)*barStepSize+paddingLeft,xAxisY);
            drawBarEntry(canvas, barRect, entry);
            // Per-entry labels are drawn only when no label list is set; an empty non-null list
            // suppresses both kinds of label.
            if(labels==null)
                drawXAxisLabel(canvas, cx+barStepSize/2f,labelY+xAxisTextHeight/2f,entry.getLabel());
            idx++;
        }

        if(labels!=null && !labels.isEmpty()) {
            // Label columns are sized by the label count, so 3 labels over 7 bars sit at the
            // centres of three equal thirds.
            int stepSize = width / labels.size();
            int labelIdx = 0;
            for(String label : labels){
                drawXAxisLabel(canvas,stepSize*labelIdx+paddingLeft+stepSize/2f,labelY+xAxisTextHeight/2f,label);
                labelIdx++;
            }
        }
    }

    /**
     * Text precedence: the entry's tag, else its value formatted with the sublabel or
     * defaultValueFormat, else nullValueText when the value is null; value 12 with "%.0f" gives
     * "12".
     */
    protected void drawEntryValue(Canvas canvas, float cx, float cy, PieChartEntry entry){
        String text=entry.getTag();
        if(text==null) {
            text = nullValueText;
            if (entry.getValue() != null) {
                String format = entry.getSublabel() == null ? defaultValueFormat : entry.getSublabel();
                text = String.format(format, entry.getValue());
            }
        }
        drawText(canvas,cx,cy,valueTextPaint,text);
    }


    /**
     * Value text height plus padding above and below, for example 20 + 2*10 = 40 pixels reserved
     * above each bar.
     */
    protected float getValueSpaceHeight(){
        return valueTextHeight+valueTextPadding*2;
    }

    /**
     * Bar height is the clamped value's share of the range times the column height left after the
     * value space. For example, a column 200 high with value space 40 and range 0 to 16 gives
     * 160/16 = 10 pixels per unit, so value 4 draws a bar 40 high with its value centred 20 above
     * the top. A null value draws a zero-height bar.
     */
    protected void drawBarEntry(Canvas canvas, RectF rect, PieChartEntry entry){
        float valueHeight = getValueSpaceHeight();
        float barSpace = rect.height()-valueHeight;
        Float value = entry.getValue();
        double v = minValue;
        if(value!=null)
            v = Math.max(minValue,Math.min(value,maxValue));
        double pixelToMinMaxValueFactor = (double)barSpace/(maxValue-minValue);
        float height = (float)((v-minValue)*pixelToMinMaxValueFactor);
        float top = rect.bottom-height;
        float bottom = rect.bottom;
        // The bar is centred in its column; barWidth/2 is halved with integer division.
        float left = rect.centerX()-barWidth/2;
        float right = left+barWidth;
        // Entries with a range start use it as the fill colour; the others use defaultBarColor.
        if(entry.hasRangeStart()){
            barPaint.setColor(entry.getRangeStart());
            barOutlinePaint.setColor(entry.getRangeEnd());
        }
        else{
            barPaint.setColor(defaultBarColor);
        }
        drawBarRect(canvas,barPaint,bottom,top,left,right);
        if(showOutline){
            // The outline uses the entry's range end when present, else the default bar colour.
            if(entry.hasRangeEnd())
                barOutlinePaint.setColor(entry.getRangeEnd());
            else
                barOutlinePaint.setColor(defaultBarColor);
            drawBarRect(canvas,barOutlinePaint,bottom,top,left,right);

        }

        drawEntryValue(canvas,rect.centerX(), top-valueHeight/2f, entry);
    }

    protected void drawBarRect(Canvas canvas, Paint paint, float bottom, float top, float left, float right){
        canvas.drawRect(left, top, right, bottom, paint);
    }


    protected void drawXAxisLabel(Canvas canvas, float cx, float cy, String label){
        drawTextWithOffset(canvas,cx,cy,xAxisTextHeight,xAxisTextPaint,label);
    }

    /**
     * Rebuilds the measuring text from the labels only; passing null keeps the previous text and
     * makes onDraw fall back to per-entry labels.
     */
    public void setLabels(List<String> labelList){
        labels = labelList;
        if(labels!=null){
            xAxisText="";
            for(String label : labels){
                xAxisText+=label;
            }
        }
        invalidate();
    }

    public void setValues(List<PieChartEntry> entryList){
        updateValues(entryList,null,null);
    }

    /**
     * Derives the range from the non-null values unless min or max is given, and collects label
     * and value texts for measuring; entryList must be non-null, since it is iterated without a
     * check.
     */
    public void updateValues(List<PieChartEntry> entryList, Float min, Float max){
        Float defaultMinValue = Float.MAX_VALUE;
        Float defaultMaxValue = Float.MIN_VALUE;

        // Starts with a digit so the measured value height is never zero, even when every value is
        // null and nullValueText is empty.
        valueText="1";
        xAxisText="";
        for(PieChartEntry entry : entryList){
            if(entry.getLabel()!=null)
                xAxisText+=entry.getLabel();
            if(entry.getValue()==null){
                valueText+=nullValueText;
            }
            else{
                String valueFormat;
                String s = entry.getTag();
                if(s==null) {
                    valueFormat = entry.getSublabel() == null ? defaultValueFormat : entry.getSublabel();
                    s = String.format(valueFormat, entry.getValue());
                }
                valueText+=s;
                defaultMaxValue=Math.max(defaultMaxValue,entry.getValue());
                defaultMinValue=Math.min(defaultMinValue,entry.getValue());
            }
        }
        if(labels!=null){
            for(String label : labels){
                xAxisText+=label;
            }
        }
        minValue = min!=null?min:defaultMinValue;
        maxValue = max!=null?max:defaultMaxValue;
        // An empty range is widened by 1 each way so drawBarEntry never divides by zero; a single
        // value 5 gives a range of 4 to 6 and a half-height bar.
        if(minValue.equals(maxValue)){
            maxValue+=1;
            minValue-=1;
        }
        values=entryList;
        invalidate();
    }

    /**
     * No redraw here; the new padding applies on the next draw.
     */
    public void setValueTextPadding(int padding){
        valueTextPadding = padding;
    }


    public void setxAxisLabelTextSize(int xAxisLabelTextSize) {
        this.xAxisLabelTextSize = xAxisLabelTextSize;
        xAxisTextPaint.setTextSize(xAxisLabelTextSize);
        invalidate();
    }


    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }






    public void setDefaultBarColor(int defaultBarColor) {
        this.defaultBarColor = defaultBarColor;
        invalidate();
    }


    public void setDefaultValueTextColor(int defaultValueTextColor) {
        this.defaultValueTextColor = defaultValueTextColor;
        valueTextPaint.setColor(defaultValueTextColor);
        invalidate();
    }



    /**
     * A null argument keeps the current text but still redraws.
     */
    public void setNullValueText(String stringEmpty) {
        if(stringEmpty!=null)
            this.nullValueText = stringEmpty;
        invalidate();
    }


    public void setDefaultValueFormat(String defaultValueFormat) {
        if(defaultValueFormat!=null)
            this.defaultValueFormat = defaultValueFormat;
        invalidate();
    }

    public void setxAxisStrokeWidth(int xAxisStrokeWidth) {
        this.xAxisStrokeWidth = xAxisStrokeWidth;
        invalidate();
    }

    public void setxAxisColor(int xAxisColor) {
        this.xAxisColor = xAxisColor;
        xAxisPaint.setColor(xAxisColor);
        invalidate();
    }

    public void setxAxisLabelColor(int xAxisLabelColor) {
        this.xAxisLabelColor = xAxisLabelColor;
        xAxisTextPaint.setColor(xAxisLabelColor);
        invalidate();
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
        valueTextPaint.setTextSize(valueTextSize);
        invalidate();
    }

    public void setxAxisLabelSpaceHeight(int xAxisLabelSpaceHeight) {
        this.xAxisLabelSpaceHeight = xAxisLabelSpaceHeight;
        invalidate();
    }

    public void setTypeface(Typeface tf) {
        invalidate();
    }

    public Float getMinValue() {
        return minValue;
    }

    /**
     * Overrides the scale until the next updateValues call; it does not trigger a redraw.
     */
    public void setMinValue(Float minValue) {
        this.minValue = minValue;
    }

    public Float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Float maxValue) {
        this.maxValue = maxValue;
    }
}
