/*
 * Bar-plot variant of AnalysisPlot that draws each mean as a vertical bar with a round cap. Each
 * bar rises from the minimum-Y baseline and carries a percentage label. Individual values are not
 * drawn. The style constructors apply attributes through Barber before init, and init copies
 * barWidth and textSize into the paints.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.vallalix.android.m_sense.AppResources;
import com.vallalix.android.msense.R;

import io.sweers.barber.Barber;

public class AnalysisBarPlot extends AnalysisPlot
{
	// Style values of this view
	protected float textSize;
	protected int barWidth = 40;
	protected String labelFormat = "%.0f%%";
	protected Paint textPaint;

	public AnalysisBarPlot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Styling has to come before init, since init reads barWidth and textSize.
		Barber.style(this, attrs, AppResources.Styleable.AnalysisBarPlot, defStyle);
		init(context, attrs);
	}

	public AnalysisBarPlot(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Barber.style(this, attrs, AppResources.Styleable.AnalysisBarPlot);
		init(context, attrs);
	}

	/**
	 * Without attributes Barber is skipped, so barWidth and textSize keep their field defaults.
	 */
	public AnalysisBarPlot(Context context) {
		super(context);
		init(context, null);
	}

	@Override
	protected void init(Context c, AttributeSet attrs){
		super.init(c, attrs);
        // The stroke width of the mean line is the bar thickness.
        this.meanPaint.setStrokeWidth(barWidth);
        this.meanPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
		textPaint = new Paint(centerTextPaint);
		textPaint.setTextSize(textSize);
	}

	@Override
    public void setValuelineColor(int color) {
        super.setValuelineColor(color);
    }

	@Override
	protected void prepareEditPreview() {
		// Preset preview values to show how the plot looks
		setMinYValue(0);
		setMaxYValue(1);
		// The NaN at index 3 leaves a gap in the preview.
		setMeanToPlot(new float[] {0.5f, 0.72f, 0.8f, Float.NaN, 0.9f, 0.8f, 0.7f, 0.8f, 0.6f, 0.9f});
	}

	@Override
	protected void drawValues(Canvas c, float[][] values) {
		// Individual values are not drawn in the bar plot
	}

	@Override
	protected void drawMean(Canvas c, float[] means) {
		drawBars(c, means, 0, this.onsetPosition);
	}

	private void drawBars(Canvas c, float[] values, int from, int to){
		// Bars are drawn only for indices from+1 through to, inclusive.
		float zeroHeight = valueToY(minYValue);
        // Draw one bar per mean value
        for (int i = from+1; i<=to; i++){
            // NaN values are skipped
            if (!Float.isNaN(values[i])) {
                float x = indexToX(i);
                float y = valueToY(values[i]);
                // A value on the baseline would give a zero-length line, so y is moved up by 1
                // pixel to keep a visible stub.
                if(y==zeroHeight) y = y-1;
				c.drawLine(x, y, x, zeroHeight, meanPaint);
                drawLabel(c, x, y, values[i]);
            }
        }
	}

	private void drawLabel(Canvas c, float x, float y, float value){
		String text;
		// A value of exactly 0 is labelled with the "no" string rather than a percentage.
		if (value==0){
			text = getContext().getString(R.string.no);
		} else {
			// Fractions are shown as percentages; for example, 0.72 formatted with "%.0f%%" gives
			// "72%".
			text = String.format(labelFormat, value * 100);
		}
		textPaint.getTextBounds(text, 0, text.length(), onsetBounds);
		// The label sits above the bar top by half the bar width plus two thirds of the text
		// height. Half the width is integer division, so a width of 40 gives 20.
		c.drawText(text, x, y-barWidth/2-onsetBounds.height()*2/3, textPaint);
	}

	@Override
    public void setMeanColor(int color) {
        super.setMeanColor(color);
		// Labels follow the mean colour, so bars and text always match.
		textPaint.setColor(color);
		this.invalidate();
	}
}
