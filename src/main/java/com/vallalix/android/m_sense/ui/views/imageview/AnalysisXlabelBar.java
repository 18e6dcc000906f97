/*
 * Draws a row of day labels counting down toward an onset day, a drawable marker at the onset
 * day's slot and a title centered above the labels. Styling fills the fields, init builds two text
 * paints and tints the drawable, and onLayout records the padded content box. onDraw then draws
 * the labels and the title, both spaced by getLabelDistance across that box.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.R;
import com.vallalix.android.m_sense.util.FontManager;

import io.sweers.barber.Barber;

public class AnalysisXlabelBar extends View {
    /**
     * Shared by every instance: slot 0 stays empty and labels start at slot 1.
     */
    private static int firstIndex = 1;

    protected int numDays;
    protected int onsetDay;
    protected Drawable onsetDayDrawable;
    protected String titleText;
    protected int titleTextSize = 12;
    protected int titleColor = Color.GRAY;
    protected int labelTextSize = 12;
    protected int labelColor = Color.GRAY;
    protected int titlePadding = 5;


    protected int contentLeft, contentTop;
    protected int contentRight, contentBottom;
    protected int contentHeight, contentWidth;
    private Paint titlePaint, labelPaint;
    private int textHeight;

    public AnalysisXlabelBar(Context context) {
        super(context);
        init(context, null);
    }

    public AnalysisXlabelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Barber.style(this, attrs, R.styleable.AnalysisXlabelBar);
        init(context, attrs);
    }

    public AnalysisXlabelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Barber.style(this, attrs, R.styleable.AnalysisXlabelBar, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context c, AttributeSet a) {
        titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(titleColor);
        titlePaint.setTypeface(FontManager.getRegularTypeface(c));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);
        labelPaint.setTypeface(FontManager.getRegularTypeface(c));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // textBounds is already set here because field initializers run before the constructor
        // body; the height of "1" becomes the label row height.
        labelPaint.getTextBounds("1", 0, 1, textBounds);

        textHeight = textBounds.height();
        
        // SRC_IN keeps the drawable's shape and paints it in labelColor.
        if (onsetDayDrawable != null) {
            onsetDayDrawable.setColorFilter(labelColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabels(canvas);
        drawTitle(canvas);
    }

    private void drawLabels(Canvas canvas) {
        // day is the slot of the onset marker; with onsetDay 7, slots 1 to 5 get labels 5, 4, 3,
        // 2, 1 and the loop leaves x at slot 6 for the drawable.
        int day = onsetDay - 1;
        int di = getLabelDistance();
        int x = contentLeft + firstIndex * di;
        // Label baselines sit half a text height above the content bottom.
        int y = contentBottom - textHeight / 2;
        for (int i = firstIndex; i < day; ++i) {
            canvas.drawText(String.valueOf(Math.abs(i - day)), x, y, labelPaint);
            x += di;
        }

        // The marker is a square of side 2 * radius centered on x; textHeight 10 gives radius 8
        // and raises y by 6, the compound assignment truncating to an int.
        int radius = Math.round(textHeight * 0.75f);
        y -= 0.75f * radius;
        // onsetDayDrawable must be non-null here; only the XML path requires it.
        onsetDayDrawable.setBounds(x - radius, y - radius, x + radius, y + radius);
        onsetDayDrawable.draw(canvas);
    }

    private int getLabelDistance() {
        // Integer division of the content width by the number of gaps; numDays of 1 divides by
        // zero and throws.
        return (contentRight - contentLeft) / (numDays - 1);
    }

    Rect textBounds = new Rect();

    private void drawTitle(Canvas canvas) {
        int distance = getLabelDistance();
        // Reuses textBounds, overwriting the "1" measurement; textHeight was already copied in
        // init.
        titlePaint.getTextBounds(titleText, 0, titleText.length(), textBounds);
        // Centers the title between the first and last label slots: distance 50, content left 0
        // and onsetDay 7 give 50 * 4 / 2 + 50 = 150, midway between slot 1 at 50 and slot 5 at
        // 250.
        float x = distance * (onsetDay - 2 - firstIndex) / 2f + (contentLeft + firstIndex * distance);
        // The baseline sits above the label row by its height, titlePadding and half the title's
        // height.
        int y = contentBottom - textHeight - titlePadding - textBounds.height() / 2;
        canvas.drawText(titleText, x, y, titlePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Drawing reads contentLeft, contentRight and contentBottom from this padded box.
        contentLeft = getPaddingLeft();
        contentTop = getPaddingTop();

        contentRight = getWidth() - getPaddingRight();
        contentBottom = getHeight() - getPaddingBottom();

        contentHeight = contentBottom - contentTop;
        contentWidth = contentRight - contentLeft;
    }
}
