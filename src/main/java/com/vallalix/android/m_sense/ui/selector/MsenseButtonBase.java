package com.vallalix.android.m_sense.ui.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vallalix.android.msense.R;

/**
 * Base class for Button Views to disable or enable them.
 */

public abstract class MsenseButtonBase extends LinearLayout {
    /**
     * Every constructor inflates the subclass layout at once, so setIcon and setText work right
     * after construction.
     */
    public MsenseButtonBase(Context context) {
        super(context);
        inflateLayout();
    }

    public MsenseButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public MsenseButtonBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public abstract void inflateLayout();

    public abstract void setIcon(int icon);

    /**
     * The parameter is a string resource id, despite its name.
     */
    public abstract void setText(int icon);

    /**
     * Disabling also stops clicks on this layout and on the inner ripple view that takes the click
     * listener, and dims it to half opacity. Full opacity comes back when it is enabled again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setClickable(enabled);
        findViewById(R.id.ripple).setEnabled(enabled);
        if(enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
    }
}
