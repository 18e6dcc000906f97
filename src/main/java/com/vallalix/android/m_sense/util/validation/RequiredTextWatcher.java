package com.vallalix.android.m_sense.util.validation;

import android.text.Editable;
import android.widget.EditText;

/**
 * A {@link ValidatedTextWatcher} used for inputs that cannot be empty. E.g. the name field in the
 * sign up form. WARNING: Whitespaces are trimmed!
 */
public class RequiredTextWatcher extends ValidatedTextWatcher {

    public RequiredTextWatcher(EditText editText, String errorText, ValidationListener listener) {
        super(editText, errorText, listener);
    }

    /**
     * WARNING: Whitespaces are trimmed!
     */
    @Override
    public void validate(Editable s) {
        // Text of only whitespace counts as empty, so "   " is invalid.
        if (s.toString().trim().length() == 0) {
            setValid(false);
        } else {
            setValid(true);
        }
    }
}
