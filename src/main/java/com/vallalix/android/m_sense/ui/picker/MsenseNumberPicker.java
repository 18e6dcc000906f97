/*
 * Extends the platform NumberPicker. Reflection clears its private selection divider and captures
 * its internal text field. Descendant focus is blocked so the field never takes keyboard focus.
 * Every EditText child, whichever addView overload inserts it, gets the text_medium text size.
 */
package com.vallalix.android.m_sense.ui.picker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

import java.lang.reflect.Field;

public class MsenseNumberPicker extends NumberPicker {
    public PorterDuffXfermode xferMode;
    Paint fillPaint;
    Paint strokePaint;
    public EditText inputText;
    int lastScrollState;
    int lastIndex;
    int highlightIndex;

    public MsenseNumberPicker(Context context, AttributeSet attrs) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        super(context, attrs);
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        lastScrollState = 0;
        lastIndex = -1;
        highlightIndex = -1;
        // remove the selection divider without needing to override styles and grab the input text field
        // reflection is needed to get around private field access in Android API
        Class<?> picker = Class.forName("android.widget.NumberPicker");
        try {
            // Nulling mSelectionDivider means the picker has no divider drawable to draw around
            // the selected row.
            Field f = picker.getDeclaredField("mSelectionDivider");
            f.setAccessible(true);
            f.set(this, null);
            Field inputTextField = picker.getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            // Exposed publicly so callers can style or read the picker's own input field directly.
            inputText = (EditText) inputTextField.get(this);
        } catch (NoSuchFieldException nsfe) {
            MsenseApplication.getInstance().logError(nsfe);
        } catch (IllegalAccessException iae) {
            MsenseApplication.getInstance().logError(iae);
        } catch (IllegalArgumentException iae) {
            MsenseApplication.getInstance().logError(iae);
        }
        // Keeps the inner text field from gaining focus and raising the soft keyboard; values
        // change only by scrolling or tapping.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        fillPaint = new Paint();
        strokePaint = new Paint();
    }


    @Override
    public void addView(View child) {
        // All three overloads apply the same styling, so a child is sized whichever overload adds
        // it.
        super.addView(child);
        styleChildEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleChildEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleChildEditText(child);
    }

    private void styleChildEditText(View child) {
        // getDimension already returns pixels, so the size is given in raw pixel units to avoid
        // scaling it twice.
        if (child instanceof EditText) {
            ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_medium));
        }
    }
}
