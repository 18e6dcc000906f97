package com.vallalix.android.m_sense.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vallalix.android.m_sense.AppResources;

import io.sweers.barber.Barber;

/**
 * A View that displays a pie chart, with interaction and a rotating animation effects
 */
public class OrientedPieChart extends View {

    /**
     * Stored on setValues but never read while drawing; only sliceAngles and total drive the
     * chart.
     */
    private float[] values;
    private float total;
    /**
     * One row per value: [0] is the start angle in degrees, [1] the sweep; starts accumulate, so
     * row i begins where row i-1 ends.
     */
    private float[][] sliceAngles;
    /**
     * True when one value equals the total, e.g. {0,5,0}; the separator lines are then skipped.
     */
    private boolean singleSlice;
    /**
     * Index of the highlighted slice; -1 highlights every slice. Starts at 1, so selecting slice 1
     * first triggers no change or listener call.
     */
    private int selectedIndex = 1;
    /**
     * Rotation in degrees that centres the selected slice; kept within about 180 degrees of
     * startAngle.
     */
    private float targetAngle;
    private Bitmap buffer;

    private Canvas bufferCanvas;

    private float previousAngle = 0;
    private float currentAngle = 0;
    private float startAngle = 0;

    protected Paint sliceFillPaint;
    protected Paint outerStrokePaint;
    protected Paint innerStrokePaint;
    protected Paint borderPaint;
    protected Paint selectedSliceFillPaint;

    Path arcPath;

    protected int fillColor = Color.RED;
    protected int selectedFillColor = Color.GREEN;
    protected int strokeColor = Color.GREEN;
    protected float strokeWidth = 3;
    //ratio of the radius of the inner transparent circle to the outer radius
    protected float innerRatio = 0.5f;
    /**
     * Width used by clearPaint for the separator lines that cut through the slices.
     */
    protected float clearStrokeWidth = 2;

    protected Paint bitmapPaint;
    private Paint clearPaint;

    // view layout parameters
    private int contentLeft;
    private int contentTop;
    private int contentRight;
    private int contentBottom;
    private int contentHeight;
    private int contentWidth;

    private int radius;
    private int innerRadius;
    private int centerX;
    private int centerY;

    private OnCurrentPositionChangedListener positionListener = null;

    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();

    float touchDownX;
    float touchDownY;

    boolean isDragging = false;

    /**
     * Interface definition for a callback to be invoked when the position
     * the pie chart points to has changed.
     */
    public interface OnCurrentPositionChangedListener {
        void onPositionChanged(OrientedPieChart pieChart, int selectedIndex);
    }

    public OrientedPieChart(Context context) {
        super(context);
        initPaints(context, null);
    }

    public OrientedPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Barber must run before initPaints, because the paints copy the colour and width fields
        // once and later attribute values are not picked up.
        Barber.style(this, attrs, AppResources.Styleable.OrientedPieChart);
        initPaints(context, attrs);
    }

    public OrientedPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, AppResources.Styleable.OrientedPieChart);
        initPaints(context, attrs);
    }

    public void setOnCurrentPositionChangedListener(OnCurrentPositionChangedListener l) {
        positionListener = l;
    }

    /**
     * animation to set the angle while animating
     */
    private Animation angleAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            setAngleProcess(interpolatedTime);
        }
    };

    /**
     * process runs from 0 to 1. Below 1 it interpolates linearly; at 1 it snaps to the target and
     * makes that the new start, so the next animation begins from the resting angle.
     */
    private void setAngleProcess(float process) {
        if(process < 1) {
            // Example: start 0, target -90, process 0.5 gives currentAngle -45.
            currentAngle = (startAngle + (targetAngle - startAngle) * process);
            Log.i("animation", "targetAngle " + targetAngle + " startAngel " + startAngle + " currentAngle " + currentAngle);
        } else {
            currentAngle = targetAngle;
            startAngle = currentAngle;
        }
        invalidate();
    }

    /**
     * Configure the various Paint objects used for drawing based on custom attributes.
     *
     * @param context parent content
     * @param attrs custom attributes
     */
    private void initPaints(Context context, AttributeSet attrs) {

        bitmapPaint = new Paint();

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode erases pixels, so this paint punches the inner hole and the separator lines
        // out of the buffer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStrokeWidth(clearStrokeWidth);

        sliceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliceFillPaint.setStyle(Paint.Style.FILL);
        sliceFillPaint.setColor(fillColor);

        selectedSliceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedSliceFillPaint.setStyle(Paint.Style.FILL);
        selectedSliceFillPaint.setColor(selectedFillColor);

        innerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerStrokePaint.setStyle(Paint.Style.STROKE);
        innerStrokePaint.setColor(strokeColor);
        innerStrokePaint.setStrokeWidth(strokeWidth);
        outerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerStrokePaint.setStyle(Paint.Style.STROKE);
        outerStrokePaint.setColor(strokeColor);
        outerStrokePaint.setStrokeWidth(strokeWidth);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(strokeColor);
        borderPaint.setStrokeWidth(strokeWidth);

        arcPath = new Path();

        // sample data for the layout editor preview
        if(isInEditMode()) {
            // Runs only in the layout editor; every constructor calls initPaints, so the
            // preview shows this sample data.
            setValues(new float[]{7,2,1});
            selectSlice(1, true);
        }
    }

    /**
     * Executed when the view has been measured and has got its dimensions defined
     * Rebuild the buffer to accommodate for the new dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recreated on every size change; onDraw relies on buffer and bufferCanvas being set
        // before the first draw.
        buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //determine padding
        contentLeft = getPaddingLeft();
        contentTop = getPaddingTop();
        contentRight = getWidth() - getPaddingRight();
        contentBottom = getHeight() - getPaddingBottom();

        contentHeight = contentBottom - contentTop;
        contentWidth = contentRight - contentLeft;
        // Radius comes from the height only; a view narrower than its height lets the circle spill
        // past the left padding.
        radius = contentHeight / 2;
        innerRadius = (int)(radius * innerRatio);

        // aligns the circle with the right and bottom content edges
        centerX = contentRight - radius;
        centerY = contentBottom - radius;

    }

    /**
     * Main drawing logic
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // use a buffer to draw the scene beforehand
        buffer.eraseColor(Color.TRANSPARENT);
        bufferCanvas.save();
        bufferCanvas.drawColor(Color.TRANSPARENT);
        // Rotation turns the whole chart about its centre; the restore at the end undoes it for
        // the next frame.
        bufferCanvas.rotate(currentAngle, centerX, centerY);

        // draws an empty piechart if no values are given
        if(total == 0) {
            bufferCanvas.drawCircle(centerX, centerY, radius, sliceFillPaint);
            bufferCanvas.drawCircle(centerX, centerY, innerRadius, clearPaint);
        } else {
            for(int i = 0; i < sliceAngles.length; i++) {
                if(selectedIndex == -1 || i == selectedIndex){
                    // Draw Selected slice with border
                    drawSlice(bufferCanvas, centerX, centerY, innerRadius, radius, sliceAngles[i][0], sliceAngles[i][1], selectedSliceFillPaint, outerStrokePaint, innerStrokePaint,null);
                }
                else {
                    // draw normal slice without border
                    drawSlice(bufferCanvas, centerX, centerY, innerRadius, radius, sliceAngles[i][0], sliceAngles[i][1], sliceFillPaint, null, null,null);
                }
            }

            // draw separator lines only if there is more than one slice
            if (!singleSlice) {
                // draw small lines to circle middle (cosmetical modification)
                for (int i = 0; i < sliceAngles.length; i++) {
                    // Lines start at each slice's start angle and run from the centre outward in
                    // clearPaint, cutting a gap between neighbouring slices.
                    drawRadialLine(bufferCanvas, sliceAngles[i][0]);
                }
            }
        }

        // finally draw the resulting buffered drawings onto the provided canvas
        canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
        bufferCanvas.restore();
    }

    private void drawRadialLine(Canvas canvas, double phi){
        double phiInRadians = Math.toRadians(phi);
        float x = (float)(centerX + radius * Math.cos(phiInRadians));
        float y = (float)(centerY + radius * Math.sin(phiInRadians));
        canvas.drawLine(centerX, centerY, x, y, clearPaint);
    }

    private void drawSlice(Canvas canvas, float centerX, float centerY, float innerRadius, float radius, float angle1, float angle2, Paint fillPaint, Paint outerStrokePaint, Paint innerStrokePaint, Paint linePaint) {
        // A sweep of exactly 360 makes Path.arcTo and drawArc collapse to nothing, so sweeps are
        // capped just below a full circle.
        if(angle2 > 359.9999f)
            angle2 = 359.9999f;
        if(angle2 < -359.9999f)
            angle2 = -359.9999f;

        outerBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        innerBounds.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

        // draw the background of the slice and the optional border lines
        if(fillPaint != null || linePaint != null) {
            // calculate border lines
            double angle1inRadians = Math.toRadians(angle1);
            double angle2inRadians = Math.toRadians(angle1 + angle2);
            float inX1 = (float) (centerX + innerRadius * Math.cos(angle1inRadians));
            float inY1 = (float) (centerY + innerRadius * Math.sin(angle1inRadians));
            float inX2 = (float) (centerX + innerRadius * Math.cos(angle2inRadians));
            float inY2 = (float) (centerY + innerRadius * Math.sin(angle2inRadians));
            float outX1 = (float) (centerX + radius * Math.cos(angle1inRadians));
            float outY1 = (float) (centerY + radius * Math.sin(angle1inRadians));
            float outX2 = (float) (centerX + radius * Math.cos(angle2inRadians));
            float outY2 = (float) (centerY + radius * Math.sin(angle2inRadians));

            // draw background
            if (fillPaint != null) {
                // convert arc to path to draw a filled arc
                arcPath.reset();
                arcPath.moveTo(inX1, inY1);
                arcPath.lineTo(outX1, outY1);
                arcPath.arcTo(outerBounds, angle1, angle2);
                arcPath.lineTo(inX2, inY2);
                arcPath.arcTo(innerBounds, angle1 + angle2, -angle2);
                canvas.drawPath(arcPath, fillPaint);
            }

            //draw optional border lines
            if (linePaint != null) {
                canvas.drawLine(inX1, inY1, outX1, outY1, linePaint);
                canvas.drawLine(inX2, inY2, outX2, outY2, linePaint);
            }
        }

        // draw border just outside the inner circle
        if(outerStrokePaint != null){
            // Half the stroke width is offset so the stroke sits fully outside the inner circle.
            // This overwrites innerBounds, which is reset on the next call.
            float inset = outerStrokePaint.getStrokeWidth() / 2;
            innerBounds.set(centerX - innerRadius - inset, centerY - innerRadius - inset, centerX + innerRadius + inset, centerY + innerRadius + inset);
            canvas.drawArc(innerBounds, angle1, angle2, false, outerStrokePaint);
        }

        // draw border just inside the outer circle
        if(innerStrokePaint != null) {
            float inset = innerStrokePaint.getStrokeWidth() / 2;
            outerBounds.set(centerX - radius + inset, centerY - radius + inset, centerX + radius - inset, centerY + radius - inset);
            canvas.drawArc(outerBounds, angle1, angle2, false, innerStrokePaint);
        }
    }

    /**
     * Selects a new slice.
     *
     * @param index entry in the values array
     * @param animate flag to trigger the animation during the process
     */
    public void selectSlice(int index, boolean animate) {
        applySelection(index, animate, true);
    }

    /**
     * Selects a new slice.
     *
     * @param index entry in the values array
     * @param animate flag to trigger the animation during the process
     * @param callOnChangedEvent not evaluated; the listener is always notified
     */
    private void applySelection(int index, boolean animate, boolean callOnChangedEvent) {

        if(selectedIndex != index){
            selectedIndex = index;

            if(positionListener != null){
                positionListener.onPositionChanged(this, selectedIndex);
            }

            // nothing to rotate without a selection or without values
            if(selectedIndex == -1 || total == 0){
                invalidate();
            }
            // apply angle for the selected slice
            else {
                // calculate target angle to center slice
                if(index == -1) {
                    targetAngle = 0;
                } else {
                    // Negating the slice's middle angle rotates that middle to 0 degrees (east).
                    // Example: slice from 90 sweeping 60 gives -120.
                    targetAngle = -(sliceAngles[index][0] + sliceAngles[index][1] / 2);
                    // optimize path direction
                    if (targetAngle - startAngle > 180) {
                        targetAngle -= 359.9999f;
                    } else if (targetAngle - startAngle < -180) {
                        targetAngle += 359.9999f;
                    }
                }

                // stop old animation
                clearAnimation();
                if(animate) {
                    // start new animation
                    startAngle = currentAngle;
                    angleAnimation.setDuration(1000);
                    startAnimation(angleAnimation);
                } else {
                    // Jumping with process 1 sets currentAngle and startAngle to the target at
                    // once.
                    setAngleProcess(1);
                }
            }
        }
    }

    /**
     * Receives the values each slice should display.
     * The slices are sorted by the order they appear in the array
     */
    public void setValues(float[] v) {

        values = v;
        // calculate the total sum
        total = 0;
        for(int i = 0; i < v.length; i++){
            total += v[i];
        }

        singleSlice = false;
        for(int i = 0; i < v.length; i++){
            if(total == v[i]){
                singleSlice = true;
                break;
            }
        }

        // calculate the degree in circle of each slice
        sliceAngles = new float[v.length][2];
        sliceAngles[0][0] = 0;
        // Each sweep is its share of 359.9999 degrees. Example: {7,2,1} gives sweeps of about 252,
        // 72 and 36, starting at 0, 252 and 324.
        sliceAngles[0][1] = (v[0] / total) * 359.9999f;
        for(int i = 1; i < v.length; i++){
            sliceAngles[i][0] = sliceAngles[i-1][0] + sliceAngles[i-1][1];
            sliceAngles[i][1] = (v[i] / total) * 359.9999f;
        }
    }

    // implements logic to detect which slice the user selected
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();

        switch (event.getAction()) {

            // start touch
            case MotionEvent.ACTION_DOWN:
                // Translation is added so later positions compare in the same frame even if the
                // view moves during the gesture.
                touchDownX = event.getX() + getTranslationX();
                touchDownY = event.getY() + getTranslationY();
                result = true;
                break;

            // move
            case MotionEvent.ACTION_MOVE:
                float kathX = Math.abs(event.getX() + getTranslationX() - touchDownX);
                float kathY = Math.abs(event.getY() + getTranslationY() - touchDownY);
                float distance = (float)Math.sqrt(Math.pow(kathX, 2) + Math.pow(kathY, 2));
                // Once the finger moves past the system touch slop, the gesture counts as a drag
                // and ACTION_UP selects nothing.
                if (!isDragging && distance > touchSlop) {
                    isDragging = true;
                }
                result = true;
                break;

            // end touch
            case MotionEvent.ACTION_UP:

                if (!isDragging) {
                    // pointA -> current center (changes due to rotation of the whole thing)
                    // pointB -> touchDown point
                    // pointC -> a point i the east of the circle
                    float cX = centerX + 10;
                    float cY = centerY;
                    float dxTouch = centerX - touchDownX;
                    float dyTouch = centerY - touchDownY;
                    float distanceTouchToCenter = (float)Math.sqrt(Math.pow(dxTouch, 2) + Math.pow(dyTouch, 2));
                    double sideCToA = Math.sqrt(Math.pow(centerX - cX, 2) + Math.pow(centerY - cY, 2));
                    double sideAToB = Math.sqrt(Math.pow(centerX - touchDownX, 2) + Math.pow(centerY - touchDownY, 2));
                    double sideBToC = Math.sqrt(Math.pow(touchDownX - cX, 2) + Math.pow(touchDownY - cY, 2));

                    // calculate the angle of the touch point in relation to the whole pie
                    // to work with arbitrary angles we need to add 360 and mod 360 again
                    // because java can return negative angles
                    double currentAngleMod360 = (currentAngle % 360 + 360) % 360;
                    // Gives 0 to 180 degrees only. The check below mirrors touches above the
                    // centre, since screen y grows downward.
                    double angleAtoB = Math.toDegrees(Math.acos(
                            (sideAToB * sideAToB + sideCToA * sideCToA - sideBToC * sideBToC) / (2 * (sideAToB) * sideCToA)));
                    if(centerY > touchDownY) {
                        angleAtoB = 360 - angleAtoB;
                    }
                    // Subtracting the chart's rotation maps the screen angle back into the
                    // unrotated slice angles. Example: touch at 30, rotation 300 gives 90.
                    angleAtoB = (angleAtoB - currentAngleMod360 + 360) % 360;

                    // the last step: figure out the targetSlice from the calculated angle
                    // only tap inside the pie should have an effect
                    if(distanceTouchToCenter < radius) {
                        int index;
                        for (index = 0; index < sliceAngles.length; index++) {
                            // Strict bounds mean a tap exactly on a slice edge selects nothing.
                            if (sliceAngles[index][0] < angleAtoB && angleAtoB < sliceAngles[index][0] + sliceAngles[index][1]) {
                                selectSlice(index, true);
                                break;
                            }
                        }
                    }
                }
                isDragging = false;
                result = true;
                break;

            // The drag flag is not cleared here; ACTION_UP clears it on the next gesture.
            case MotionEvent.ACTION_CANCEL:
                result = true;
                break;
        }

        return result;
    }


}
