/*
 * Shows a status bar for one diary day with a background colour, a tinted icon and a message.
 * Every constructor runs init, which inflates the layout and looks up the icon and text views.
 * setDate stores the day and calls updateView. updateView picks one of three states: an attack day
 * if the store has entries for the date, a completed day if no factors are missing, and otherwise
 * a count of the missing factor inputs.
 */
package com.vallalix.android.m_sense.ui.views.factorview.diary;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

public class DiaryInfoToolbar extends RelativeLayout
{
    private final static String TAG = DiaryInfoToolbar.class.getSimpleName();
    private final Context context;
    private ImageView icon;
    private TextView infoText;
    private LocalDate date;

    public DiaryInfoToolbar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DiaryInfoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DiaryInfoToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Must run before setDate, because updateView writes to icon and infoText.
     */
    public void init() {
        LayoutInflater.from(context).inflate(getLayoutResource(), this, true);
        icon = (ImageView) this.findViewById(R.id.infoIcon);
        infoText = (TextView) this.findViewById(R.id.infoText);
    }

    public int getLayoutResource(){
        return R.layout.diary_info_toolbar;
    }

    public void setDate(LocalDate date){
        this.date = date;
        updateView();
    }

    public void updateView() {
        // Any entry for the date selects the attack styling before missing factors are checked, so
        // a day with entries never shows the completeness messages.
        if (!HealthDataStore.getInstance().getEntries(date).isEmpty()) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.H_orange_salmon));
            infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.G_brightorange));

            Drawable whiteIcon = ContextCompat.getDrawable(getContext(), R.drawable.headache);
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // uses of the same resource.
            whiteIcon.mutate();
            whiteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.G_brightorange), PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(whiteIcon);

            LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
            // "Ongoing" appears only when the date is today in the app's time zone and a headache
            // is still open; past days always show the plain attack text.
            if (date.isEqual(today) && Headache.hasOpenHeadache()) {
                infoText.setText(R.string.diary_info_toolbar_ongoing_attack);
            } else {
                infoText.setText(R.string.diary_info_toolbar_attack);
            }
        } else {
            // Number of factors still without input for the day; 0 selects the completed state.
            int missingFactors = HealthDataStore.getInstance().getDay(date).countMissingFactors();
            if (missingFactors == 0) {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grass_white));
                infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.moss));
                infoText.setText(R.string.diary_info_toolbar_factor_input_complete);

                Drawable greenCheck = ContextCompat.getDrawable(getContext(), R.drawable.checked);
                greenCheck.mutate();
                greenCheck.setColorFilter(ContextCompat.getColor(getContext(), R.color.moss), PorterDuff.Mode.SRC_IN);
                icon.setImageDrawable(greenCheck);
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_zinc_230));
                infoText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_iron_77));

                // The count both selects the plural form and fills the placeholder; for example, 3
                // picks the plural form with 3 inserted.
                String missingSentence = getResources().getQuantityString(R.plurals.diary_info_toolbar_missing_factor_inputs, missingFactors, missingFactors);
                infoText.setText(missingSentence);

                Drawable grayPen = ContextCompat.getDrawable(getContext(), R.drawable.pen);
                grayPen.mutate();
                grayPen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_iron_77), PorterDuff.Mode.SRC_IN);
                icon.setImageDrawable(grayPen);
            }
        }
        // Requests a redraw so the new background and icon show at once.
        invalidate();
    }
}
