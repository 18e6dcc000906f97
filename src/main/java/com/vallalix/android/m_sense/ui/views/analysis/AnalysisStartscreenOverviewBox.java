/*
 * A relative layout that inflates a fixed box with an icon, a title and an inner container, and
 * fills them from its fields. The attribute constructors let Barber fill the fields from XML
 * first, then initViews pushes them into the child views. After that, each setter updates a field
 * and its view together. The inner container holds one inflated layout at a time.
 */
package com.vallalix.android.m_sense.ui.views.analysis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppResources;
import com.vallalix.android.msense.R;

import io.sweers.barber.Barber;

public class AnalysisStartscreenOverviewBox extends RelativeLayout {
    protected Drawable icon;
    protected int iconColor = Color.GRAY;

    protected String titleText;
    protected int titleColor = Color.GRAY;

    protected int iconSize = 12;
    protected int innerboxLayout;

    private ImageView iconView;
    private TextView titleView;
    private RelativeLayout innerboxContainer;

    public AnalysisStartscreenOverviewBox(Context context) {
        super(context);
        // Without attributes no styling happens, so icon, titleText and innerboxLayout keep their
        // field defaults. An innerboxLayout of 0 leaves the inner container empty.
        initViews(context, null);
    }

    public AnalysisStartscreenOverviewBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Barber.style(this, attrs, AppResources.Styleable.AnalysisStartscreenOverviewBox);
        initViews(context, attrs);
    }

    public AnalysisStartscreenOverviewBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Barber.style(this, attrs, AppResources.Styleable.AnalysisStartscreenOverviewBox, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating comes first because the setters below write to the child views found here.
        // Calling any setter before this point would hit null views.
        inflater.inflate(R.layout.analysis_start_box, this, true);

        iconView = (ImageView) findViewById(R.id.analysis_start_box_icon);
        titleView = (TextView) findViewById(R.id.analysis_start_box_title);

        innerboxContainer = (RelativeLayout) findViewById(R.id.analysis_start_innerbox_container);

        setIcon(icon);
        setIconColor(iconColor);
        setTitleText(titleText);
        // The title color has no setter, so it is applied directly here.
        titleView.setTextColor(titleColor);
        if (innerboxLayout != 0) setInnerboxLayout(innerboxLayout);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        iconView.setImageDrawable(icon);
    }

    public void setIconColor(int colorResource) {
        this.iconColor = colorResource;
        // The value is used as a color, not a resource id. SRC_IN keeps the icon's shape and
        // paints it wholly in that color.
        iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        titleView.setText(titleText);
    }

    public void setInnerboxLayout(int layoutRes) {
        this.innerboxLayout = layoutRes;

        innerboxContainer.removeAllViews();
        // Inflating with this box as parent but without attaching gives the new view its layout
        // params. The old content is removed first, so repeated calls replace the inner layout
        // rather than stack it.
        innerboxContainer.addView(LayoutInflater.from(getContext()).inflate(innerboxLayout, this, false));
    }

}
