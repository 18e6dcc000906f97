/*
 * Draws a filled, outlined circle with optional centred text inside the view's padded bounds.
 * Constructors that get attributes let Barber copy styled values onto the style fields before
 * initPaints builds the three Paints, so the paints pick up those values. onLayout computes the
 * centre and radius, and onDraw paints with them. The colour setters rebuild every paint and
 * request a redraw, while setText only redraws.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;

import io.sweers.barber.Barber;

public class Bubble extends View {

    //STYLE PROPERTIES
    protected int fillColor = Color.RED;
    protected int strokeColor = Color.WHITE;
    protected int textColor = Color.WHITE;
    /**
     * These defaults are handed straight to Paint, so they count as raw pixels, not dp.
     */
    protected float strokeWidth = 2f;
    protected float textSize = 12f;
    protected String text;

    // values
    private int left, top, right, bottom, width, height;
    private float centerX, centerY;
    private float radius;

    //  UI Components
    protected Paint textPaint;
    protected Paint fillPaint;
    protected Paint strokePaint;

    public Bubble(Context context) {
        super(context);
        initPaints();
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styling runs before initPaints because the paints copy the field values once and do not
        // track later field changes.
        Barber.style(this, attrs, AppResources.Styleable.Bubble);
        initPaints();
    }

    public Bubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Barber.style(this, attrs, AppResources.Styleable.Bubble);
        initPaints();
    }

    private void initPaints(){
        //text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        //fill
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        //stroke
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

       // The stroke is centred on the circle outline, so half its width, rounded up, is kept free
       // on each side to stop it being clipped. Width 2 gives a 1 px border, and width 3 gives 2.
       int border = (int) Math.ceil(strokeWidth / 2f);
        this.left = getPaddingLeft() + border;
        this.top  = getPaddingTop() + border;
        this.right   = getWidth() - getPaddingRight() - border;
        this.bottom  = getHeight() -  getPaddingBottom() - border;
        this.height = this.bottom - this.top;
        this.width = this.right - this.left;
        this.centerX = this.left + (this.right - this.left) / 2f;
        this.centerY = this.top + (this.bottom - this.top) / 2f;

        // Half the shorter side makes the circle fit the inset box. A 100 × 60 box gives radius
        // 30.
        this.radius = (float) (Math.min(height, width) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        // Shifts the baseline down by 2/5 of the text size so the glyphs look vertically centred.
        // With size 12 the shift is 4.8 px. The text field is not set by default; until setText or
        // the styled attribute supplies it, no text is drawn.
        if (text != null) {
            canvas.drawText(text, centerX, centerY + textPaint.getTextSize() * 2f / 5f, textPaint);
        }
    }


    // setters

    public void setText(String text) {
        // The text is read directly in onDraw rather than through a paint, so no paint rebuild is
        // needed.
        this.text = text;
        invalidate();
    }
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        // initPaints recreates all three paints, so this also reapplies the current stroke width,
        // text size and the other colours.
        initPaints();
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        initPaints();
        invalidate();
    }


}
