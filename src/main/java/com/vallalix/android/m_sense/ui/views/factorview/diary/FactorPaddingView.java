/*
 * Inflates the diary padding layout into itself, so it can serve as spacing among factor rows.
 */
package com.vallalix.android.m_sense.ui.views.factorview.diary;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.vallalix.android.msense.R;

public class FactorPaddingView extends LinearLayout {
    private final static String TAG = FactorPaddingView.class.getSimpleName();
    LayoutInflater inflater;
    public FactorPaddingView(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutResource(), this, true);
    }

    public int getLayoutResource(){
        return R.layout.diary_factorview_padding;
    }
}
