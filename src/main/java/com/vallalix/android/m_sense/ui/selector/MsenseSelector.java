/*
 * Shows one inflated row per item and keeps at most one of them selected. setItems or
 * setItemsWithLabels must run first: it clears old rows and rebuilds two maps keyed by item, one
 * for the row view and one for its selected flag, all starting false. Clicking a row routes
 * through setSelected, which turns that key on and every other key off, and then calls the
 * listener. getSelected reads the flags back.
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
import java.util.Map;
import java.util.Set;

public class MsenseSelector extends LinearLayout {
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    /**
     * Both maps share the same keys; items that are equal collapse into one entry, so only the
     * last row for them is tracked.
     */
    private HashMap<Object, View> itemViews;
    private HashMap<Object, Boolean> itemSelected;

    public MsenseSelector(Context context) {
        super(context);

        readAttributes(null);
    }

    public MsenseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MsenseSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The drawable at attribute index 0 marks the selected row and index 1 the others; missing
        // values fall back to set and unset circle drawables.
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
     * selectableIcon views.
     */
    public int getSelectorEntryLayoutResource() {
        return R.layout.selector_entry;
    }

    /**
     * Example: items A, B, C with B on; setSelected(C) turns B off and C on and leaves A off. A
     * key equal to no item turns everything off, and the listener is not called from here.
     */
    public void setSelected(Object key) {
        Set<Object> keys = itemViews.keySet();
        for (Object realKey:keys) {
            if (realKey.equals(key)) {
                setOn(realKey);
            } else {
                setOff(realKey);
            }
        }
    }

    /**
     * Changes the UI only on a real change; key must be a map key, since a missing one unboxes
     * null and throws.
     */
    protected void setOn(Object key) {
        View view = itemViews.get(key);
        if (!itemSelected.get(key)) {
            itemSelected.put(key, true);
            setSelectedUi(view);
        }
    }

    protected void setOff(Object key) {
        View view = itemViews.get(key);
        if (itemSelected.get(key)) {
            itemSelected.put(key, false);
            setUnselectedUi(view);
        }
    }

    /**
     * Returns the first key whose flag is true, found in HashMap order; setSelected keeps at most
     * one true, and null means nothing has been chosen yet.
     */
    public Object getSelected() {
        for (Map.Entry<Object,Boolean> entry: itemSelected.entrySet()) {
            Object key = entry.getKey();
            if (entry.getValue()) {
               return key;
            }
        }
        return null;
    }

    protected void setSelectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(selectedDrawable);
    }

    protected void setUnselectedUi(View v) {
        v.findViewById(R.id.selectableIcon).setBackground(unselectedDrawable);
    }

    public void setItems(Object[] items, final SelectorListener listener) {
        String[] labels = new String[items.length];
        int count = 0;
        for (Object item : items) {
            // Labels come from toString, so a null item throws here.
            labels[count++] = item.toString();
        }
        setItemsWithLabels(items, labels, listener);
    }

    public void setItemsWithLabels(final Object[] items, String[] labels, final SelectorListener listener) {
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
            final View v = inflater.inflate(getSelectorEntryLayoutResource(), this, false);
            itemViews.put(item, v);
            itemSelected.put(item, false);

            TextView label = (TextView) v.findViewById(R.id.selectorText);
            label.setText(labels[i]);

            // The listener fires on every click, even when the row was already selected.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsenseSelector.this.setSelected(item);
                    listener.onItemSelected(item);
                }
            });
            addView(v);
        }
    }
}
