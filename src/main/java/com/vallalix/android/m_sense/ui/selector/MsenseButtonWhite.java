/*
 * Builds a white button by inflating its own layout into the base LinearLayout. Callers then set
 * an icon tinted with a gray color resource and a label from resource ids. Click listeners go to
 * the inner ripple view, which the base class's setEnabled also disables, so a disabled button
 * never fires its listener.
 */
package com.vallalix.android.m_sense.ui.selector;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.msense.R;

/**
 * Button View that is white.
 */

public class MsenseButtonWhite extends MsenseButtonBase {
    public MsenseButtonWhite(Context context) {
        super(context);
    }

    public MsenseButtonWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsenseButtonWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the inflated views children of the button; the base constructor
        // calls this method, so it runs before any subclass field initializer would.
        inflater.inflate(R.layout.msense_button_white, this, true);
    }

    @Override
    public void setIcon(int icon) {
        // Mutating first keeps the gray tint off other users of the same drawable resource.
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), icon).mutate();

        iconDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_iron_77), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.msense_button_white_icon)).setImageDrawable(iconDrawable);
    }

    @Override
    public void setText(int text) {
        String textString = getContext().getString(text);
        ((TextView)findViewById(R.id.msense_button_white_text)).setText(textString);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The ripple child, not this layout, receives the listener, so setEnabled(false) in the
        // base class blocks it.
        findViewById(R.id.ripple).setOnClickListener(listener);
    }
}
