/*
 * Renders one diary factor as a row showing its name, a set or unset icon, a value text and an arc
 * whose level is animated on a shared ArcGraphDrawable. The constructor inflates the row and
 * creates a BoundArc bound to that drawable. Each setDate call stores the date and re-reads the
 * factor's entry through refreshValue. refreshValue picks the icon and text, then hands the value
 * to animateValue, which moves the arc between relative values. Float.NaN on the arc stands for
 * "no value"; 0 is used only as an animation endpoint.
 */
package com.vallalix.android.m_sense.ui.views.factorview.diary;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.DurationFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factor.Weatherable;
import com.vallalix.android.m_sense.ui.drawable.ArcGraphDrawable;
import com.vallalix.android.m_sense.ui.drawable.BoundArc;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

/**
 * Only a programmatic constructor exists, so this view has to be built in code and cannot be
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class DiaryFactorView extends LinearLayout {


    private final static String TAG = DiaryFactorView.class.getSimpleName();
    private static String cachedName = null;
    /**
     * Arc drawn into diaryBackground; it holds NaN while the factor has no value for the current
     * date.
     */
    protected BoundArc boundArc;
    /**
     * Animation still running, if any; a new value cancels it so that two animators never drive
     * the same arc.
     */
    protected ObjectAnimator animator;
    protected FactorBase factor;
    protected ArcGraphDrawable diaryBackground;
    protected Context context;
    /**
     * Entry loaded for the current date; setFactorValueText formats it, so refreshValue must
     * assign it first.
     */
    protected FactorQty factorEntry;
    protected ImageView setIcon;
    protected ImageView unsetIcon;
    protected LocalDate date;

    /**
     * The fields are assigned before initView because initView reads factor, context and
     * diaryBackground.
     */
    public DiaryFactorView(Context context, FactorBase _factor, ArcGraphDrawable diaryBackground, int color) {
        super(context);
        this.diaryBackground = diaryBackground;
        this.factor = _factor;
        this.context = context;
        initView(color);
    }

    public void initView(int color) {
        LayoutInflater.from(context).inflate(getLayoutResource(), this, true);

        initBoundArc(diaryBackground);
        boundArc.setColor(color);
        // NaN marks the arc empty, so the first animateValue call with a real value grows it from
        // 0.
        boundArc.setValue(Float.NaN);

        TextView t = (TextView) this.findViewById(R.id.factorName);
        t.setText(factor.getName());
        setIcon = (ImageView)this.findViewById(R.id.factorIconSet);
        setIcon.setImageDrawable(getFactor().getIcon(getContext()));
        unsetIcon = (ImageView)this.findViewById(R.id.factorIconUnset);
        unsetIcon.setImageDrawable(getFactor().getIcon(getContext()));
    }

    protected void setFactorValueText(Context context) {
        TextView t = (TextView) this.findViewById(R.id.factorQtyValue);
        t.setText(getFactor().formatValue(factorEntry, context));
    }

    public int getLayoutResource(){
        return R.layout.diary_factorview;
    }

    public void setDate(LocalDate date){
        this.date = date;
        refreshValue();
    }

    public void refreshValue() {
        // The entry is fetched again on every call, so a refresh after an edit picks up the stored
        // value without a new date.
        this.factorEntry = getFactor().getEntry(date, null);
        if (factorEntry.isNew() ||factorEntry.getValue() == null) {
            showUnsetIcon();
            // Weather, duration and intake factors get a separate unset message, distinct from the
            // one for other factors.
            if (getFactor() instanceof Weatherable || getFactor() instanceof DurationFactor || getFactor() instanceof IntakeFactor) {
                TextView t = (TextView) this.findViewById(R.id.factorQtyValue);
                t.setText(R.string.factor_unset_automatic);
            } else {
                TextView t = (TextView) this.findViewById(R.id.factorQtyValue);
                t.setText(R.string.factor_unset);
            }
            // Passing NaN shrinks any visible arc to 0, after which the end listener restores NaN.
            animateValue(Float.NaN, true);
        } else {
            showSetIcon();
            setFactorValueText(context);
            animateValue(factorEntry.getValue().floatValue(), true);
        }
    }

    /**
     * With animate true, the arc moves from its current level to the factor's relative value over
     * 300 ms; otherwise it jumps there directly. Nothing happens when the level would not change.
     */
    protected void animateValue(final float value, boolean animate) {

        // Does nothing when the arc is already empty and the new value is also NaN, so an unset
        // factor stays unset without animating.
        if (!getBoundArc().getValue().isNaN() || !Float.isNaN(value)) {
            // An empty arc starts from 0. For example, NaN becomes 0, and a target of 0.6 then
            // animates 0 → 0.6.
            Float oldValue = getBoundArc().getValue().isNaN() ? 0 : getBoundArc().getValue();
            Float newValue = (float) getFactor().getRelativeValue(value);
            // A relative value of NaN is animated to 0 rather than to NaN, which could not be
            // interpolated.
            if (Float.isNaN(newValue)) newValue = 0.0f;
            if(!oldValue.equals(newValue)) {
                if (animator != null) animator.cancel();
                if (animate) {
                    // ObjectAnimator drives the "value" property through BoundArc's setValue on
                    // every frame.
                    animator = ObjectAnimator.ofFloat(getBoundArc(), "value", oldValue, newValue);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The arc only changes data, so the shared background drawable is
                            // invalidated on each frame to repaint it.
                            getDiaryBackground().invalidateSelf();
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            // Example: the old level is 0.6 and the value is NaN; the arc animates
                            // down to 0 and is then set back to NaN, marking it empty.
                            if (Float.isNaN(value) && getBoundArc().getValue() == 0.0f) {
                                getBoundArc().setValue(Float.NaN);
                            }
                            getDiaryBackground().invalidateSelf();
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                } else {
                    // Without animation a NaN value leaves the arc at 0 rather than NaN.
                    getBoundArc().setValue(newValue);
                }
            }
        }
    }

    public void initBoundArc(ArcGraphDrawable diaryBackground){
        boundArc = new BoundArc(diaryBackground);
    }

    public FactorBase getFactor() {
        return factor;
    }

    public BoundArc getBoundArc() {
        return boundArc;
    }

    public ArcGraphDrawable getDiaryBackground() {
        return diaryBackground;
    }

    public void showSetIcon() {
        setIcon.setVisibility(View.VISIBLE);
        unsetIcon.setVisibility(View.INVISIBLE);
    }

    public void showUnsetIcon() {
        unsetIcon.setVisibility(View.VISIBLE);
        setIcon.setVisibility(View.INVISIBLE);
    }
}
