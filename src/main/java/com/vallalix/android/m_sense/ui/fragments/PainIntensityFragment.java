/*
 * Slider page for the headache pain intensity. It converts between the quantity's double value and
 * the SeekBar's integer progress, using the min, max and step of the pain intensity config. While
 * the user drags, an existing quantity changes in memory at once and is saved when the drag ends;
 * a quantity that does not exist yet is saved immediately. The thumb drawable shows whether a
 * value exists, and the text and axis labels come from resources chosen by the config's global id.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.ui.drawable.AxisLabelDrawable;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FontManager;
import com.vallalix.android.msense.R;

public class PainIntensityFragment extends FactorInputFragment {

    private static final String TAG = PainIntensityFragment.class.getSimpleName();

    public PainIntensityFragment() {

    }

    @Override
    protected View createControl(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.factorinput_scale_inputcontrol, container, false);
    }


    /**
     * thumbOff is shown while no value is stored and thumbOn once one is; thumbOnShown keeps the
     * same drawable from being set again.
     */
    private Drawable thumbOff;
    private Drawable thumbOn;
    private boolean thumbOnShown = false;


    private SeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the layout, including the control from createControl, and stores
        // the root view, which setupLabels relies on.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        thumbOff = ContextCompat.getDrawable(getContext(), R.drawable.slider_thumb_off);
        thumbOn = ContextCompat.getDrawable(getContext(), R.drawable.slider_thumb_on);

        seekBar = (SeekBar) rootView.findViewById(R.id.scaleSeekBar);

        // For example, min 0, max 10 and step 1 give a range of 0 to 10.
        seekBar.setMax(getMaxProgress());

        setupLabels();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from refreshContent and onQtyUpdated are ignored
                // here, so they never trigger a save.
                if (fromUser) {
                    FactorQty qty = getScaleQty();
                    // An existing quantity only gets its in-memory value and thumb updated during
                    // the drag; onStopTrackingTouch persists it.
                    if (! qty.isNew()) {
                        // update immediately
                        qty.setValue(getValueFromProgress(PainIntensityFragment.this.seekBar));
                        onQtyUpdated();
                    } else {
                        // qty does not exist yet: save it
                        save(new BaseSaveFragment.SaveParams() {{
                            // The value travels in SaveParams.doubleValue, which onSaveRecord
                            // reads.
                            doubleValue = getValueFromProgress(PainIntensityFragment.this.seekBar);
                        }});
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // slider displays already. now ask backend to save
                save(new BaseSaveFragment.SaveParams() {{
                    // Runs once per drag, so the position at release is what gets saved.
                    doubleValue = getValueFromProgress(PainIntensityFragment.this.seekBar);
                }});
            }
        });

        return rootView;
    }


    /**
     * Bind controls to properties of a factor qty.
     */
    @Override
    public void refreshContent() {

        // init progress bar with default if no scale measure exists
        if (getCurrentQty() != null && getView() != null  && getScaleQty().isNew()) {
            // Applies the config's default position only while the view exists and no intensity
            // quantity is stored. setProgress is not a user change, so nothing is saved.
            double val = getScaleConfig().defaultValue();
            seekBar.setProgress(getProgressFromValue(val));
        }
        // Calls onQtyUpdated only when the headache qty can still be loaded.
        super.refreshContent();

    }




    @Override
    protected void onSaveRecord(Handler ui, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper model, SaveParams data) {

        // create a qty from user input
        FactorQty qty = getScaleQty();
        // getScaleQty returns either the stored quantity or a new one, and saveNow writes it with
        // the given database wrapper in both cases.
        qty.setValue(data.doubleValue);
        qty.saveNow(true, model);
    }


    @Override
    protected void onQtyUpdated() {
        super.onQtyUpdated();


        // refreshContent can run from setQty before the view is created, when there is no root
        // view or seekBar yet.
        if (getRootView() != null) {
            FactorQty qty = getScaleQty(); // could be new

            // With no stored value the progress is left unchanged, so the default set in
            // refreshContent stays visible.
            if (qty.isNew()) {
                if (thumbOnShown) {
                    seekBar.setThumb(thumbOff);
                    thumbOnShown = false;
                }
            } else {
                if (! thumbOnShown) {
                    seekBar.setThumb(thumbOn);
                    thumbOnShown = true;
                }
                seekBar.setProgress(getProgressFromValue(qty.getValue()));
            }
        }
    }



    public NumericEntry getScaleConfig() {
        return FactorManager.getInstance().getHeadache().getPainIntensity();
    }

    /** may be new */
    public FactorQty getScaleQty() {
        // Reloads the current headache qty on each call; the result is new when no intensity
        // quantity exists.
        return FactorManager.getInstance().getHeadache().getOrCreateQuantity(getCurrentQty(), getScaleConfig());
    }

    public double getValueFromProgress(SeekBar seekBar) {
        // The progress is multiplied by step and offset by the min value, the inverse of
        // getProgressFromValue; e.g. with min 0 and step 0.5, progress 4 gives 2.0.
        return getScaleConfig().minValue() + seekBar.getProgress() * getScaleConfig().stepSize();
    }

    /** returned max number for progress bar range [0, maxValue] */
    public int getMaxProgress() {
        // The cast drops any fraction; for example, min 0, max 10 and step 0.5 give 20.
        return (int) ((getScaleConfig().maxValue() - getScaleConfig().minValue()) / getScaleConfig().stepSize());
    }


    /**
     *  Returns the progress for a scale position
     *
     */
    public int getProgressFromValue(double value) {
        // Rounds to the nearest step; for example, min 0, step 0.5 and value 2.2 give 4.4, which
        // becomes 4.
        return (int) Math.round((value - getScaleConfig().minValue()) / getScaleConfig().stepSize());
    }

    private void setupLabels() {

        // text labels
        String minLabel = getScaleLabel("min");
        String maxLabel = getScaleLabel("max");

        // Both labels are needed; if one is missing, the text views keep their layout text.
        if (minLabel != null && maxLabel != null) {
            TextView minText = (TextView) getRootView().findViewById(R.id.seekbarTextLabelMin);
            TextView maxText = (TextView) getRootView().findViewById(R.id.seekbarTextLabelMax);

            minText.setText(minLabel);
            maxText.setText(maxLabel);
        }


        // axis labels
        ImageView labels = (ImageView) getRootView().findViewById(R.id.seekbarLabels);

        double min = getScaleConfig().minValue();
        double max = getScaleConfig().maxValue();
        double step = getScaleConfig().stepSize();
        // Half the thumb size, rounded, is passed to the axis drawable as its padding.
        float padding = getResources().getDimensionPixelOffset(R.dimen.seekbar_thumb_halfsize);

        labels.setBackground(new AxisLabelDrawable(min, max, step, Math.round(padding), FontManager.getRegularTypeface(getContext()), ContextCompat.getColor(getContext(), R.color.gray_iron_77)));
    }



    // helper to retrieve label by scale position
    public String getScaleLabel(String pos) {

        String scaleVariant = getScaleConfig().getGlobalId();
        if (scaleVariant != null) {
            // For example, global id "g" and pos "min" look up the string
            // factorinput_scale_label_g_min. getIdentifier returns 0 when no such string exists,
            // which gives null.
            String id = "factorinput_scale_label_" + scaleVariant + "_" + pos;
            int resId = getResources().getIdentifier(id, "string", getContext().getPackageName());
            return (resId != 0) ? getString(resId) : null;
        }
        return null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.headache_questionaire_fragment_title_painintensity);
    }

    @Override
    protected String getInstruction() {
        return getString(R.string.headache_questionaire_fragment_instruction_painintensity_present);
    }

    @Override
    public String getAnalyticsId() {
        return getString(R.string.factor_globalId_migraine_pain_intensity);
    }

}
