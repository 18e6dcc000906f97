/*
 * Extends BarPlot so each bar with a range end is coloured by it, and each x-axis label gets a
 * thick white rounded line drawn under it. populatePreview supplies two sample entries on a 0 to
 * 10 scale. Every constructor runs initPaints after the superclass constructor. On API levels
 * below 18, initPaints also switches the view to a software layer.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.List;

public class ComparisonBarPlot extends BarPlot {

    /**
     * White round-capped paint for the line behind each x-axis label. Its stroke width is set at
     * draw time from the label text size.
     */
    private Paint linePaint;

    public ComparisonBarPlot(Context context) {
        super(context);
        initPaints();
    }

    public ComparisonBarPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ComparisonBarPlot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        // Below API 18 the view is drawn in a software layer instead of being hardware
        // accelerated.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void drawBarEntry(Canvas canvas, RectF rect, PieChartEntry entry){
        // This changes the shared barPaint before super.drawBarEntry, so the colour set here stays in
        // effect for later bars unless they set their own.
        if (entry.hasRangeEnd()) barPaint.setColor(entry.getRangeEnd());

        super.drawBarEntry(canvas, rect, entry);
    }

    @Override
    protected void drawXAxisLabel(Canvas canvas, float left, float right, String label){
        // The line is sized to the measured label width so that it spans exactly under the text.
        float lineWidth = xAxisTextPaint.measureText(label);
        // The line is 1.4 times the label text size thick. A 10 px label gives a 14 px line.
        linePaint.setStrokeWidth((float)(xAxisLabelTextSize*1.4));
        // Here left is used as the x centre and right as the y position. The line is centred
        // horizontally on left and lowered by a quarter of the text size. A 40 px label at left
        // 100 runs from 80 to 120. It is drawn before the text so the label sits on top.
        canvas.drawLine(left - lineWidth/2, xAxisLabelTextSize / 4 + right, left + lineWidth/2, right + xAxisLabelTextSize / 4, linePaint);

        drawTextWithOffset(canvas, left, right, xAxisTextHeight, xAxisTextPaint, label);
    }

    @Override
    protected void populatePreview() {
        List<PieChartEntry> values = new ArrayList<>();

        values.add(
                new PieChartEntry(
                        (float) 3.0,
                        "normale Tage", null,
                        ContextCompat.getColor(this.getContext(), R.color.analysis_background_grass),
                        ContextCompat.getColor(this.getContext(), R.color.moss)
                )
        );


        values.add(
                new PieChartEntry(
                        (float) 7.0,
                        "vor Spannungskopfschmerzen", null,
                        ContextCompat.getColor(this.getContext(), R.color.analysis_background_sunset),
                        ContextCompat.getColor(this.getContext(), R.color.G_brightorange)
                )
        );

        // The fixed 0 to 10 range goes with the sample values 3 and 7.
        setValues(values);
        setMinValue(0f);
        setMaxValue(10f);
    }

}
