/*
 * Builds a two-choice selector: the constructor inflates a yes row and a no row, tags them with
 * YesNo values, gives each a click handler, and then reads icons, colors and backgrounds from XML
 * attributes. setSelected stores the choice and redraws both rows, using each row's tag to pick
 * the yes or no icon set and the choice to pick its selected or unselected look. A click goes
 * through setSelected and then, if one is set, calls the YesNoListener.
 */
package com.vallalix.android.m_sense.ui.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.Styleable;
import com.vallalix.android.msense.R;

public class MsenseYesNoSelector extends LinearLayout {
    private Drawable yesUnselectedIcon;
    private Drawable yesSelectedIcon;
    private Drawable noUnselectedIcon;
    private Drawable noSelectedIcon;
    private Drawable yesSelectedBackground;
    private Drawable noSelectedBackground;
    private Drawable unselectedBackground;
    /**
     * Starts as null rather than UNSELECTED, so getSelected returns null and neither row gets a
     * selected or unselected look until the first setSelected call.
     */
    private YesNo selected;
    private View yesView;
    private View noView;
    private int selectedColor;
    private int unselectedColor;
    private YesNoListener yesNoListener;

    /**
     * UNSELECTED matches neither row's tag, so passing it to setSelected shows both rows
     * unselected.
     */
    public enum YesNo {
        YES,
        NO,
        UNSELECTED
    }

    public MsenseYesNoSelector(Context context) {
        super(context);

        initViews(null);
    }

    public MsenseYesNoSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(attrs);
    }

    public MsenseYesNoSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        yesView = inflater.inflate(R.layout.yesno_selector_entry_yes, this, false);
        // yesView must already be assigned, because the setter looks up the text view inside it.
        setYesSelectableText(getContext().getString(R.string.yes));
        yesView.setTag(YesNo.YES);
        addView(yesView);

        noView = inflater.inflate(R.layout.yesno_selector_entry_no, this, false);
        setNoSelectableText(getContext().getString(R.string.no));
        noView.setTag(YesNo.NO);
        addView(noView);

        // Only the two rows exist at this point, so each one gets a handler that branches on its
        // own tag.
        for (int i = 0; i < getChildCount();++i) {
            final View child = getChildAt(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener fires even when this row was already selected, because
                    // setSelected returning early does not skip the callback.
                    if(child.getTag().equals(YesNo.YES)) {
                        MsenseYesNoSelector.this.setSelected(YesNo.YES);
                        if(yesNoListener!=null){
                            yesNoListener.onYes();
                        }
                    } else {
                        MsenseYesNoSelector.this.setSelected(YesNo.NO);
                        if(yesNoListener!=null){
                            yesNoListener.onNo();
                        }
                    }
                }
            });
        }

        // Runs after the rows exist; it only fills fields, and the rows show no drawables until
        // setSelected runs.
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.MsenseYesNoSelector);

        // Colors at attribute indices 4 and 5 fall back to color resources; the icons at 0 to 3
        // are tinted with them, while the backgrounds at 6 to 8 have no fallback and may be null.
        selectedColor = a.getColor(4, ContextCompat.getColor(getContext(), R.color.msense_button_icon_color_set));
        unselectedColor = a.getColor(5, ContextCompat.getColor(getContext(), R.color.msense_button_icon_color_unset));

        yesUnselectedIcon = a.getDrawable(0);
        tintDrawable(yesUnselectedIcon, unselectedColor);
        yesSelectedIcon = a.getDrawable(1);
        tintDrawable(yesSelectedIcon, selectedColor);
        noUnselectedIcon = a.getDrawable(2);
        tintDrawable(noUnselectedIcon, unselectedColor);
        noSelectedIcon = a.getDrawable(3);
        tintDrawable(noSelectedIcon, selectedColor);
        yesSelectedBackground = a.getDrawable(6);
        noSelectedBackground = a.getDrawable(7);
        unselectedBackground = a.getDrawable(8);

        a.recycle();
    }

    /**
     * Null drawables are skipped, so a missing attribute just leaves that icon unset; mutate keeps
     * the filter off other drawables loaded from the same resource.
     */
    private void tintDrawable(Drawable d, int color) {
        if (d != null) {
            d.mutate();
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setYesSelectableText(String text) {
        TextView textView = (TextView) yesView.findViewById(R.id.selectorText);
        textView.setText(text);
    }

    public void setNoSelectableText(String text) {
        TextView textView = (TextView) noView.findViewById(R.id.selectorText);
        textView.setText(text);
    }

    public void setYesNoListener(YesNoListener yesNoListener) {
        this.yesNoListener = yesNoListener;
    }

    public YesNo getSelected() {
        return selected;
    }

    public void setSelected(YesNo choice) {
        // A repeated choice is a no-op; a null choice throws NullPointerException here.
        if(choice.equals(selected)){
            return;
        }
        selected= choice;
        // Example: choice NO gives the yes row, whose tag differs, setYesUnselectedUi, and gives
        // the no row, whose tag matches, setNoSelectedUi.
        for (int i = 0; i < getChildCount();++i) {
            View child = getChildAt(i);
            if(child.getTag().equals(choice)) {
                if(child.getTag().equals(YesNo.YES)) {
                    setYesSelectedUi(child);
                } else {
                    setNoSelectedUi(child);
                }
            } else {
                if(child.getTag().equals(YesNo.YES)) {
                    setYesUnselectedUi(child);
                } else {
                    setNoUnselectedUi(child);
                }
            }
        }
    }

    protected void setYesSelectedUi(View v) {
        // The selectableIcon view gets both a background and an image, so it must be an ImageView
        // for the cast in setSelectableIcon.
        v.findViewById(R.id.selectableIcon).setBackground(yesSelectedBackground);

        setSelectableIcon(v, yesSelectedIcon);
    }

    protected void setNoSelectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(noSelectedBackground);

        setSelectableIcon(v, noSelectedIcon);
    }

    protected void setYesUnselectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(unselectedBackground);

        setSelectableIcon(v, yesUnselectedIcon);
    }

    protected void setNoUnselectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(unselectedBackground);

        setSelectableIcon(v, noUnselectedIcon);
    }

    protected void setSelectableIcon(View v, Drawable d) {
        ((ImageView)v.findViewById(R.id.selectableIcon)).setImageDrawable(d);
    }
}
