package com.vallalix.android.m_sense.data.model.factors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;

/**
 * The XmlFactorset contains the data relevant to a Factorset that is stored in xml.
 */
public class XmlFactorset extends View {
    private final int version;

    public XmlFactorset(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, AppResources.Styleable.XmlFactorset, 0, 0);

        // Integer.MIN_VALUE marks a factorset xml with no version attribute.
        this.version = a.getInt(0, Integer.MIN_VALUE);

        // Recycled only after the version is read.
        a.recycle();
    }

    public int getVersion() {
        return version;
    }
}
