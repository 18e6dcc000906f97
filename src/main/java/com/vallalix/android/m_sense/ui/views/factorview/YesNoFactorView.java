/*
 * Shows one yes/no headache factor in the entry summary as a coloured circle and a Yes or No
 * label, and opens that factor's questionnaire page when tapped. The fragment-based constructor
 * inflates the layout named by getLayoutResource, keeps the factor and its views, and sets the
 * click handler. bindEntry then updates the views for an entry of the same factor. Subclasses use
 * the Context constructor and set up their own views.
 */
package com.vallalix.android.m_sense.ui.views.factorview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.ui.fragments.HeadacheEntryFragment;
import com.vallalix.android.m_sense.ui.fragments.HeadacheFactorPagerAdapter;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

/**
 * Lint's ViewConstructor check is silenced because the class has no constructor taking an
 * AttributeSet, so it is built in code.
 */
@SuppressLint("ViewConstructor")
public class YesNoFactorView extends RelativeLayout {

    private static final String TAG = YesNoFactorView.class.getSimpleName();
    private ModelEntry factor;
    private ImageView summaryIcon;
    private TextView valueText;


    public YesNoFactorView(final HeadacheEntryFragment fragment, ModelEntry factor) {
        super(fragment.getContext());
        this.factor = factor;
        // getLayoutResource is called from the constructor, so an override decides which layout is
        // inflated before any subclass field is set.
        LayoutInflater.from(fragment.getContext()).inflate(this.getLayoutResource(), this, true);
        TextView factorName = (TextView) findViewById(R.id.factorName);
        factorName.setText(factor.getName());
        summaryIcon= (ImageView) findViewById(R.id.summaryIcon);
        valueText = (TextView) findViewById(R.id.factorValue);
        this.setClickable(true);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				// Routes by comparing the factor's local id with each headache sub-factor in turn;
				// nausea, vomiting, light sensitivity and noise sensitivity share one page, and
				// any other factor throws.
				int factorId = YesNoFactorView.this.factor.getLocalId();
                final Headache headache = FactorManager.getInstance().getHeadache();
				if (factorId == headache.getLocation().getLocalId()){
					fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.LOCALISATION_FRAGMENT);
				}else if(factorId == headache.getPulsatingPain().getLocalId()){
					fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.QUALITY_FRAGMENT);
				}else if(factorId == headache.getPainIncreaseWhenActive().getLocalId()){
					fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.PAINWHENACTIVE_FRAGMENT);
				}else if(factorId == headache.getNausea().getLocalId()
                         || factorId == headache.getVomiting().getLocalId()
                         || factorId == headache.getSensitivityLight().getLocalId()
                         || factorId == headache.getSensitivityNoise().getLocalId()
                    ){
                        fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.EPIPHENOMENA_FRAGMENT);
                }else if(factorId == headache.getMigraineAura().getLocalId()){
                    fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.AURA_FRAGMENT);
                } else {
                     if (factorId == headache.getPainMedicationTaken().getLocalId()) {
                          fragment.openQuestionnaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.PAINMEDICATION_FRAGMENT);
                      }else {
                        throw new IllegalStateException("Cannot deal with factor " + YesNoFactorView.this.factor.getName());
                    }
                }
            }
        });
    }

    /**
     * Sets nothing up: the factor, the views and the click handler stay unset, so a subclass using
     * this constructor must inflate and find its own views.
     */
    public YesNoFactorView(Context context) {
        super(context);
    }

    protected int getLayoutResource() {
        return R.layout.summary_migraine_subfactor_yesno;
    }

    public void bindEntry(FactorQty entry) {
        // A missing or new entry shows the unset circle and hides the label.
        if (entry== null || entry.isNew()){
            summaryIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(this.getContext(), R.drawable.msense_circle_unset));
            valueText.setVisibility(View.GONE);
        }else{
            valueText.setVisibility(View.VISIBLE);
            // Binding an entry of another factor throws; factors are compared by local id.
            if(entry.getFactorId()!= this.factor.getLocalId()){
                throw new FactorMismatchException(this.factor,entry);
            }
            // Only a value of exactly 1 counts as yes; any other value, e.g. 0, shows No in the
            // set colours.
            if (entry.getValue() == 1d){
                summaryIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set_headache));
                valueText.setText(getContext().getString(R.string.yes));
                valueText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.msense_button_bg_color_set_headache));
            }else{
                summaryIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set));
                valueText.setText(getContext().getString(R.string.no));
                valueText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),R.color.msense_button_bg_color_set));
            }
        }
    }
}
