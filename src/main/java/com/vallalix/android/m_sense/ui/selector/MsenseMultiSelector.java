/*
 * Shows one inflated row per item, each with a label and an icon whose background marks it
 * selected or not, and lets every row be toggled on its own. setItems or setItemsWithLabels must
 * run first: it clears old rows and rebuilds two maps keyed by item, one for the row view and one
 * for its selected flag, all starting false. A row click flips the flag through setOn or setOff
 * and then tells the listener. selectAll, deselectAll, setOn and setOff change state without
 * calling the listener.
 */
package com.vallalix.android.m_sense.ui.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.Styleable;
import com.vallalix.android.msense.R;

import java.util.HashMap;
import java.util.Set;

public class MsenseMultiSelector extends LinearLayout {
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    /**
     * Both maps share the same keys; items that are equal collapse into one entry, so only the
     * last row for them is tracked, though every row is still added.
     */
    private HashMap<Object, View> itemViews;
    private HashMap<Object, Boolean> itemSelected;

    public MsenseMultiSelector(Context context) {
        super(context);

        readAttributes(null);
    }

    public MsenseMultiSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MsenseMultiSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The drawable at attribute index 0 marks selected rows and index 1 unselected ones; with
        // null attrs no layout values are read, so the fallbacks below apply unless the theme
        // supplies values.
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.MsenseSelector);

        selectedDrawable = a.getDrawable(0);
        if (selectedDrawable == null) {
            selectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_set);
        }
        unselectedDrawable = a.getDrawable(1);
        if (unselectedDrawable == null) {
            unselectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.msense_circle_unset);
        }

        a.recycle();
    }

    /**
     * Public so a subclass can inflate another row layout; the row must contain selectorText and
     * selectableIcon views, which the code below looks up.
     */
    public int getSelectorEntryLayoutResource() {
        return R.layout.selector_entry;
    }

    /**
     * Changes the UI only when the flag actually changes; key must be an item from the last
     * setItems call, since otherwise get returns null and unboxing it throws NullPointerException.
     */
    public void setOn(Object key) {
        View view = itemViews.get(key);
        if (!itemSelected.get(key)) {

            itemSelected.put(key, true);
            setSelectedUi(view);
        }
    }

    public void setOff(Object key) {
        View view = itemViews.get(key);
        if (itemSelected.get(key)) {
            itemSelected.put(key, false);
            setUnselectedUi(view);
        }
    }

    public void selectAll() {
        // Walks keys in HashMap order, turning on each one that is off; no listener is told.
        Set<Object> keys = itemViews.keySet();
        for (Object key : keys) {
            setOn(key);
        }
    }

    public void deselectAll() {
        Set<Object> keys = itemViews.keySet();
        for (Object key : keys) {
            setOff(key);
        }
    }

    /**
     * Same precondition as setOn: an unknown key unboxes null and throws.
     */
    public boolean isSelected(Object key) {
        return itemSelected.get(key);
    }

    protected void setSelectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(selectedDrawable);
    }

    protected void setUnselectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(unselectedDrawable);
    }

    public void setItems(Object[] items, final MultiSelectorListener listener) {
        String[] labels = new String[items.length];
        int count = 0;
        for (Object item : items) {
            // Labels come from toString, so a null item throws here.
            labels[count++] = item.toString();
        }
        setItemsWithLabels(items, labels, listener);
    }

    public void setItemsWithLabels(final Object[] items, String[] labels, final MultiSelectorListener listener) {
        if (items.length != labels.length) {
            throw new IllegalStateException("Items and labels must have equal length");
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Old rows and maps are dropped, so any earlier selection is lost.
        removeAllViews();
        itemViews = new HashMap<>();
        itemSelected = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            final Object item = items[i];
            // Inflated without attaching so that addView below adds it exactly once.
            final View v = inflater.inflate(getSelectorEntryLayoutResource(), this, false);
            itemViews.put(item, v);
            itemSelected.put(item, false);

            TextView label = (TextView) v.findViewById(R.id.selectorText);
            label.setText(labels[i]);

            // The handler captures item and listener; listener must be non-null, since toggleItem
            // calls it without a check.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItem(item, listener);
                }
            });
            addView(v);
        }
    }

    /**
     * Example: item is off, so setOn sets its flag true, swaps its icon background to
     * selectedDrawable, and then onItemSelected(item) fires.
     */
    private void toggleItem(Object item, MultiSelectorListener listener) {
        if (isSelected(item)) {
            setOff(item);
            listener.onItemDeselected(item);
        } else {
            setOn(item);
            listener.onItemSelected(item);
        }
    }

}
