/*
 * Shows one pain intensity factor in the headache entry summary as a number, a fraction bar and a
 * coloured circle, and opens the pain intensity questionnaire when tapped. It extends
 * YesNoFactorView through the plain Context constructor, so it inflates its own scale layout and
 * keeps its own view fields and click listener instead of the parent's. bindEntry fills the views
 * for one entry.
 */
package com.vallalix.android.m_sense.ui.views.factorview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.ui.drawable.FractionBarDrawable;
import com.vallalix.android.m_sense.ui.fragments.HeadacheEntryFragment;
import com.vallalix.android.m_sense.ui.fragments.HeadacheFactorPagerAdapter;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

@SuppressLint("ViewConstructor")
public class PainIntensityFactorView extends YesNoFactorView {
    private static final String TAG = PainIntensityFactorView.class.getSimpleName();

    private ModelEntry factor2;
    private ImageView summaryIcon;
    private TextView valueText;
    private final ImageView painIntensityBar;
    private final FractionBarDrawable barDrawable;

    public PainIntensityFactorView(final HeadacheEntryFragment fragment, ModelEntry factor) {
        super(fragment.getContext());
        this.factor2 = factor;
        // getLayoutResource is overridden here, so the scale layout is inflated and the views
        // below are found in it.
        LayoutInflater.from(fragment.getContext()).inflate(this.getLayoutResource(), this, true);
        TextView factorName = (TextView) findViewById(R.id.factorName);
        factorName.setText(factor.getName());
        summaryIcon= (ImageView) findViewById(R.id.summaryIcon);
		valueText = (TextView) findViewById(R.id.factorValue);
        painIntensityBar = (ImageView) findViewById(R.id.painIntensityBar);
		int fillColor = android.support.v4.content.ContextCompat.getColor(getContext(),R.color.msense_pain_intensity_bar_fill);
		int bgColor = android.support.v4.content.ContextCompat.getColor(getContext(),R.color.msense_pain_intensity_bar_background);
		int bgColorEmpty = android.support.v4.content.ContextCompat.getColor(getContext(),R.color.msense_button_bg_color_unset);
        int strokeColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.grass_white);
        // One drawable is kept for the view, and only its fraction changes on each bind.
        barDrawable = new FractionBarDrawable(fillColor,bgColor,bgColorEmpty,strokeColor);
        painIntensityBar.setImageDrawable(barDrawable);
        this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the headache's pain intensity factor is accepted; a view built for any
                    // other factor throws when tapped.
                    if (factor2.getLocalId()==FactorManager.getInstance().getHeadache().getPainIntensity().getLocalId()) {
                        fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.PAININTENSITY_FRAGMENT);
                    }else {
                        throw new IllegalStateException("Cannot deal with factor " + factor2.getName());
                    }
                }
            });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.summary_migraine_subfactor_scale;
    }

    @Override
    public void bindEntry(FactorQty entry) {
        // A missing or new entry shows the unset circle; the bar becomes INVISIBLE and keeps its
        // space, while the value text is removed from the layout.
        if (entry== null || entry.isNew()){
            summaryIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(this.getContext(),R.drawable.msense_circle_unset));
            painIntensityBar.setVisibility(View.INVISIBLE);
			valueText.setVisibility(View.GONE);
        }else{
			painIntensityBar.setVisibility(View.VISIBLE);
			valueText.setVisibility(View.VISIBLE);
			// The entry must belong to this view's factor, compared by local id.
			if(entry.getFactorId()!= this.factor2.getLocalId()){
				throw new FactorMismatchException(this.factor2,entry);
			}
			// The text shows the value cut to an int while the bar gets the raw value, e.g. 6.7
			// shows 6 with a fraction of 6.7.
			float val = entry.getValue().floatValue();
			valueText.setText(String.valueOf((int) val));
			this.barDrawable.setFraction(val);
			// A zero intensity uses the plain set colours, and any other value uses the headache
			// colours.
			if (val == 0){
				summaryIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set));
				valueText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),R.color.msense_button_bg_color_set));
			} else{
				summaryIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set_headache));
				valueText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),R.color.msense_button_bg_color_set_headache));
			}
        }
    }

}
