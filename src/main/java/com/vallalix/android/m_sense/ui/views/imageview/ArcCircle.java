/*
 * A custom View whose onDraw fills one circle centred in its bounds. The circle's radius is the
 * view width less the outer border stroke and the arc width. The view also offers drawArc, a
 * helper that paints an annular sector from optional fill, edge-line and border paints. The
 * attribute-set constructor reads colours and dimensions from the theme-styled attributes, builds
 * the paints, then pushes the values through the public setters; the other two constructors only
 * build the paints. The bounds rectangles and the Path are fields that every draw call reuses.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;

public class ArcCircle extends View {
    protected RectF bounds = new RectF();
    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();
    private Path path = new Path();

    protected Paint outerArcPaint;
    protected Paint outerFillPaint;

    protected Paint innerArcPaint;
    protected Paint innerFillPaint;
    protected Paint innerCirclePaint;

    /**
     * Radial distance in pixels between outerRadius and innerRadius; onDraw subtracts it to size
     * the inner circle.
     */
    protected float arcWidth;

    protected float innerRadius;
    protected float outerRadius;



    public ArcCircle(Context context) {
        super(context);
        initPaints();
    }

    public ArcCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fallback colours and sizes, kept when the matching attribute is absent; the indexes
        // passed to the getters below are positions in AppResources.Styleable.ArcCircle.
        int arcColor = -65536;
        int arcFill = -256;
        int innerColor = -16777216;
        int innerFill = -7829368;
        int innerCircleFill = -65536;
        float strokeWidth = 1;
        float arcWidth = 4; //pixel
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                AppResources.Styleable.ArcCircle,
                0, 0);
        try{
            arcColor = a.getColor(2,arcColor);
            arcFill = a.getColor(3,arcFill);
            innerColor = a.getColor(4,innerColor);
            innerFill = a.getColor(5,innerFill);
            innerCircleFill=a.getColor(6,innerCircleFill);
            strokeWidth = a.getDimension(1,strokeWidth);
            arcWidth = a.getDimension(0,arcWidth);


        }finally {
            // Recycled in finally so the TypedArray is returned even if one of the getters throws.
            a.recycle();
        }
        // The paints must exist before the setters below run, since every setter writes into a
        // Paint and would otherwise hit a null field.
        initPaints();

        setArcWidth(arcWidth);
        setArcColors(arcColor,arcFill);
        setInnerColors(innerColor,innerFill);
        setBorderStrokeWidth(strokeWidth);
        setInnerCircleColor(innerCircleFill);
    }


    private void initPaints(){
        outerArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerArcPaint.setStyle(Paint.Style.STROKE);
        outerArcPaint.setStrokeCap(Paint.Cap.SQUARE);

        innerArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerArcPaint.setStyle(Paint.Style.STROKE);
        outerArcPaint.setStrokeCap(Paint.Cap.SQUARE);

        outerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerFillPaint.setStyle(Paint.Style.FILL);

        innerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerFillPaint.setStyle(Paint.Style.FILL);

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setStyle(Paint.Style.FILL);

    }

    public ArcCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setArcWidth(float width){
        this.arcWidth = width;
    }
    public void setInnerCircleColor(int color){
        innerCirclePaint.setColor(color);
    }
    public void setBorderStrokeWidth(float strokeWidth){
        outerArcPaint.setStrokeWidth(strokeWidth);
        innerArcPaint.setStrokeWidth(strokeWidth);
    }


    public void setArcColors(int stroke,int fill){
        outerArcPaint.setColor(stroke);
        outerFillPaint.setColor(fill);


    }
    public void setInnerColors(int stroke,int fill){
        innerArcPaint.setColor(stroke);
        innerFillPaint.setColor(fill);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The radius comes from the width alone, halved with integer division: width 201, stroke 1
        // and arcWidth 4 give outerRadius 99 and innerRadius 95.
        outerRadius = (float)(getWidth()/2)-outerArcPaint.getStrokeWidth();
        innerRadius = outerRadius - arcWidth;


        canvas.drawCircle(bounds.centerX(),bounds.centerY(),innerRadius,innerCirclePaint);



    }

    /**
     * Angles are degrees in Canvas convention, 0 at three o'clock with positive sweep turning
     * clockwise; each Paint argument may be null to skip that part, and all parts share the same
     * clamped sweep.
     */
    public void drawArc(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius, float start, float sweep, Paint fillArc, Paint borderInnerArc, Paint borderOuterArc,Paint lineP) {


        // Clamps the sweep to just under one full turn in either direction, so the start and end
        // angles of the arcs never coincide.
        if (sweep > 359.9999F) {
            sweep = 359.9999F;
        }
        if (sweep < -359.9999F) {
            sweep = -359.9999F;
        }

        // Both rectangles are rewritten on every call before the path and the border arcs read
        // them.
        outerBounds.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);

        innerBounds.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        if (fillArc != null || lineP!=null) {
            double startRadians = Math.toRadians(start);
            double endRadians = Math.toRadians(start + sweep);
            // Corner points of the sector: 1 and 2 are the inner start and end, 3 and 4 the outer
            // start and end; with centre (0,0), radii 10 and 20, start 0 and sweep 90 they are
            // (10,0), (0,10), (20,0) and (0,20).
            float x1 = (float)(cx + innerRadius * Math.cos(startRadians));
            float y1 = (float)(cy + innerRadius * Math.sin(startRadians));
            float x2 = (float)(cx + innerRadius * Math.cos(endRadians));
            float y2 = (float)(cy + innerRadius * Math.sin(endRadians));
            float x3 = (float)(cx + outerRadius * Math.cos(startRadians));
            float y3 = (float)(cy + outerRadius * Math.sin(startRadians));
            float x4 = (float)(cx + outerRadius * Math.cos(endRadians));
            float y4 = (float)(cy + outerRadius * Math.sin(endRadians));
            if(fillArc!=null) {
                // Traces inner start to outer start, along the outer arc, across to the inner end,
                // then back along the inner arc with the sweep negated, giving one outline that
                // filling closes implicitly.
                path.reset();
                path.moveTo(x1, y1);
                path.lineTo(x3, y3);

                path.arcTo(outerBounds, start, sweep);
                path.lineTo(x2, y2);
                path.arcTo(innerBounds, start + sweep, -sweep);
                canvas.drawPath(path, fillArc);
            }


            if(lineP!=null){
                // Draws the two radial edges of the sector, one at the start angle and one at the
                // end angle.
                canvas.drawLine(x1,y1,x3,y3,lineP);
                canvas.drawLine(x2,y2,x4,y4,lineP);
            }
        }

        if (borderInnerArc != null) {
            // useCenter false draws only the curve, with no lines to the centre.
            canvas.drawArc(innerBounds, start, sweep, false, borderInnerArc);
        }
        if (borderOuterArc != null) {
            canvas.drawArc(outerBounds, start, sweep, false, borderOuterArc);
        }

    }



}
