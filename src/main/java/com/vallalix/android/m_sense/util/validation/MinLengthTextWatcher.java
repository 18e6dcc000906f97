package com.vallalix.android.m_sense.util.validation;

import android.text.Editable;
import android.widget.EditText;

/**
 * A {@link ValidatedTextWatcher} used for inputs where a minimum length of 6 chars is required.
 */
public class MinLengthTextWatcher extends ValidatedTextWatcher {
    public MinLengthTextWatcher(EditText editText, String errorText) {
        super(editText, errorText);
    }

    public MinLengthTextWatcher(EditText editText, String errorText, ValidationListener listener) {
        super(editText, errorText, listener);
    }

    @Override
    public void validate(Editable s) {
        // The limit is fixed at 6; both constructors share it.
        if (hasMinLength(s)) {
            setValid(true);
        } else {
            setValid(false);
        }
    }

    /**
     * Checks if the given text matches minimum length.
     *
     * @param str the string to validate
     * @return true if the given text matches minimum length.
     */
    public static boolean hasMinLength(Editable str) {
        // Counts raw characters with no trimming, so six spaces pass.
        return str.length() >= 6;
    }
}
