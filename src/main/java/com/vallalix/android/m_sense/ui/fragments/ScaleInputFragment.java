/*
 * Records a numeric factor for the selected day with a SeekBar whose integer steps map onto the
 * factor's range from min to max in steps of stepSize. Dragging saves a new entry at once, and
 * lifting the finger saves the final value. onAttackChanged then syncs the thumb style and
 * position with whatever is stored for the day. The min and max text labels come from string
 * resources keyed by the factor's global id, and an axis drawable draws the value scale under the
 * bar.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.graphics.Typeface;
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
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.ui.drawable.AxisLabelDrawable;
import com.vallalix.android.m_sense.util.FontManager;
import com.vallalix.android.msense.R;

public class ScaleInputFragment extends GraphInputFragment {
    private static final String LOG_TAG = ScaleInputFragment.class.getSimpleName();

    private SeekBar scaleSeekBar;
    private Drawable thumbOff;
    private Drawable thumbOn;
    /**
     * True when the day already has a saved entry, which is shown with the "on" thumb.
     */
    private boolean thumbActive = false;

    @Override
    public ModelEntry getFactor() {
        return getScaleFactor();
    }

    @Override
    protected void onSaveRecord(Handler uiHandler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper, BaseSaveFragment.SaveParams params) {
        // Writes the value passed in the save parameters into the day's model and saves it with
        // the given database wrapper.
        FactorQty factor = createFactorModel(getDay());
        factor.setValue(params.doubleValue);
        factor.saveNow(true, wrapper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);

        thumbOff = ContextCompat.getDrawable(getContext(), R.drawable.slider_thumb_off);
        thumbOn = ContextCompat.getDrawable(getContext(), R.drawable.slider_thumb_on);

        scaleSeekBar = (SeekBar) res.findViewById(R.id.scaleSeekBar);
        scaleSeekBar.setMax(getMaxProgress());

        setupLabels();

        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so setProgress calls from onAttackChanged do not
                // trigger saves.
                if (fromUser) {
                    FactorQty factor = createFactorModel(getDay());
                    final double value = getValueFromProgress(scaleSeekBar);
                    factor.setValue(value);

                    // save the entry right away if it is new
                    if (factor.isNew()) {
                        save(new BaseSaveFragment.SaveParams() {{
                            doubleValue = getValueFromProgress(scaleSeekBar);
                        }});
                    }

                    onAttackChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // set entry value when touch releases thumb

                save(new BaseSaveFragment.SaveParams() {{
                    doubleValue = getValueFromProgress(scaleSeekBar);
                }});
            }
        });

        return res;
    }


    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_scale_inputcontrol;
    }

    @Override
    protected void onAttackChanged() {
        super.onAttackChanged();

        // Skipped until the view exists, because it needs the seek bar.
        if (getFragmentView() != null) {
            FactorQty factor = createFactorModel(getDay());

            if (factor.isNew()) {
                // Compares against the current thumb so the drawable is replaced only when the
                // entry state changes.
                if (scaleSeekBar.getThumb() != thumbOff) {
                    scaleSeekBar.setThumb(thumbOff);
                    thumbActive = false;
                }
            } else {
                if (scaleSeekBar.getThumb() != thumbOn) {
                    scaleSeekBar.setThumb(thumbOn);
                    thumbActive = true;
                }
            }

            // Moves the bar to the stored value; a new entry shows whatever value its fresh model
            // carries.
            scaleSeekBar.setProgress(getProgressFromValue(factor.getValue()));
        }
    }

    public NumericEntry getScaleFactor() {
        return (NumericEntry) super.getFactor();
    }

    public double getValueFromProgress(SeekBar seekBar) {
        // Progress counts steps above the minimum: with min 0 and step 0.5, progress 7 gives 3.5.
        return seekBar.getProgress() * getScaleFactor().stepSize() + getScaleFactor().minValue();
    }

    public int getMaxProgress() {
        // Truncates toward zero, so a range that is not a whole number of steps drops the partial
        // last step: from 0 to 10 with step 0.5 the maximum is 20.
        return (int) ((getScaleFactor().maxValue() - getScaleFactor().minValue()) / getScaleFactor().stepSize());
    }

    public int getProgressFromValue(double value) {
        // Rounds to the nearest step, so 3.6 with min 0 and step 0.5 gives progress 7, which reads
        // back as 3.5.
        return (int) Math.round((value - getScaleFactor().minValue()) / getScaleFactor().stepSize());
    }

    protected void setupLabels() {
        String min = getLabelText("min");
        String max = getLabelText("max");

        // Text labels are set only when both strings exist; otherwise the layout keeps its own
        // text.
        if (min != null && max != null) {
            TextView pmrLabel = (TextView) getFragmentView().findViewById(R.id.seekbarTextLabelMin);
            TextView bothLabel = (TextView) getFragmentView().findViewById(R.id.seekbarTextLabelMax);

            pmrLabel.setText(min);
            bothLabel.setText(max);
        }

        ImageView labels = (ImageView) getFragmentView().findViewById(R.id.seekbarLabels);

        double minValue = getScaleFactor().minValue();
        double maxValue = getScaleFactor().maxValue();
        double steps = getScaleFactor().stepSize();

        // Half the thumb size is passed as padding so the axis ticks line up with the thumb
        // centers at each end.
        int thumbPadding = getResources().getDimensionPixelOffset(R.dimen.seekbar_thumb_halfsize);
        Typeface regularTf = FontManager.getRegularTypeface(getContext());
        int color = ContextCompat.getColor(getContext(), R.color.gray_iron_77);

        labels.setBackground(new AxisLabelDrawable(minValue, maxValue, steps, thumbPadding, regularTf, color));

    }

    public String getLabelText(String type) {
        String res = null;

        if (getScaleFactor().getGlobalId() != null) {
            // Builds a key such as factorinput_scale_label_<globalId>_min and looks it up among
            // the app's string resources.
            String key = "factorinput_scale_label_" + getScaleFactor().getGlobalId() + "_" + type;
            int resId = getResources().getIdentifier(key, "string", getContext().getPackageName());

            // getIdentifier returns 0 when no such resource exists, and the method then returns
            // null.
            if (resId != 0) {
                res = getString(resId);
            }
        }
        return res;
    }
}
