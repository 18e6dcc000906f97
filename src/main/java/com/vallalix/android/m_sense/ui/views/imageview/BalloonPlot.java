/*
 * A bar plot that draws a filled circle behind each value label and reserves exactly the circle's
 * diameter above every bar for it, so the circle's bottom edge meets the bar top.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.vallalix.android.m_sense.AppResources;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.List;

public class BalloonPlot extends  BarPlot{
    private Paint circlePaint;

    /**
     * Radius in pixels; changing it also changes the space reserved above every bar.
     */
    protected float circleRadius = 10;
    protected int defaultCircleColor = Color.WHITE;



    public BalloonPlot(Context context) {
        super(context);
        initPaint();
    }

    public BalloonPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the BarPlot constructor has styled the shared attributes, so this pass adds
        // only the circle radius and colour; initPaint follows so the paint picks up the styled
        // colour.
        Barber.style(this, attrs, AppResources.Styleable.BalloonPlot);
        initPaint();


    }

    public BalloonPlot(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        Barber.style(this, attrs, AppResources.Styleable.BalloonPlot, defStyle);
        initPaint();
    }

    @Override
    protected void populatePreview() {
        // Sample data shown only when the view is rendered in edit mode.
        List<PieChartEntry> entries = new ArrayList<>();
        entries.add(new PieChartEntry(3f,"Mai",null));
        entries.add(new PieChartEntry(2f,"Jun",null));
        entries.add(new PieChartEntry(0f,"Jul",null));
        entries.add(new PieChartEntry(3f,"Aug",null));
        entries.add(new PieChartEntry(2f,"Sep",null));
        entries.add(new PieChartEntry(1f,"Okt",null));
        entries.add(new PieChartEntry(0f,"Nov",null));
        setValues(entries);

    }

    private void initPaint() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(defaultCircleColor);
        setNullValueText(nullValueText);

    }

    @Override
    protected float getValueSpaceHeight() {
        // With radius 10 this reserves 20 pixels, and drawBarEntry centres the value 10 pixels
        // above the bar top.
        return circleRadius*2;
    }

    @Override
    protected void drawEntryValue(Canvas canvas, float cx, float cy, PieChartEntry entry) {
        // Circle first so the value text is painted over it.
        canvas.drawCircle(cx, cy, circleRadius, circlePaint);
        super.drawEntryValue(canvas, cx, cy, entry);
    }





    /**
     * Redraws with the new radius, which also shrinks or grows every bar through
     * getValueSpaceHeight.
     */
    public void setCircleRadius(float r){
        circleRadius=r;
        invalidate();

    }
    public void setDefaultCircleColor(int color){
        defaultCircleColor=color;
        circlePaint.setColor(defaultCircleColor);
        invalidate();
    }
}
