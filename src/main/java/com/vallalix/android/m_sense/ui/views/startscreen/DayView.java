/*
 * Renders one day of the start screen as a small box. The constructor inflates the day layout into
 * this LinearLayout and looks up four status images and a date label. updateDay then shows one
 * image for the given DayType and labels the date only in the last row. getDay returns the date
 * from the latest updateDay call, or null before the first call.
 */
package com.vallalix.android.m_sense.ui.views.startscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

/**
 * Static day box to show the summary of a single day in the start screen view
 */
public class DayView extends LinearLayout {


    private ImageView validDayImage;
    private ImageView invalidDayImage;
    private ImageView beforeFirstUseImage;
    private ImageView attackImage;

    private TextView dateText;

    private LocalDate day;

    public DayView(Context context, AttributeSet attr){
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.startscreen_day, this, true);

        validDayImage = (ImageView) findViewById(R.id.valid_day_image);
        invalidDayImage = (ImageView) findViewById(R.id.invalid_day_image);
        beforeFirstUseImage = (ImageView) findViewById(R.id.day_befor_first_app_use_image);
        attackImage = (ImageView) findViewById(R.id.day_with_attack_image);
        dateText = (TextView) findViewById(R.id.startscreen_day_date);
    }

    public void updateDay(LocalDate dayCache, DayType dayType, boolean lastRow){
        day = dayCache;

        // All four images are hidden first so a reused box never keeps an image from an earlier
        // call. The chain below then shows one image; VALID or any unmatched value, including
        // null, falls to the valid image.
        validDayImage.setVisibility(GONE);
        invalidDayImage.setVisibility(GONE);
        beforeFirstUseImage.setVisibility(GONE);
        attackImage.setVisibility(GONE);
        if(dayType == DayType.ATTACK){
            attackImage.setVisibility(VISIBLE);
        }else if(dayType == DayType.BEFORE_FIRST_USE){
            beforeFirstUseImage.setVisibility(VISIBLE);
        }else if(dayType == DayType.INVALID){
            invalidDayImage.setVisibility(VISIBLE);
        }else{
            validDayImage.setVisibility(VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the label's space, so boxes outside the last row still
        // reserve room for it. In the last row the label reads like "14. Jan".
        if(!lastRow){
            dateText.setVisibility(INVISIBLE);
        }else{
            dateText.setVisibility(VISIBLE);
            dateText.setText(dayCache.getDayOfMonth() + ". " + dayCache.monthOfYear().getAsShortText());
        }

    }

    public LocalDate getDay() {
        return day;
    }

    public enum DayType {
        VALID,
        INVALID,
        BEFORE_FIRST_USE,
        ATTACK
    }
}
