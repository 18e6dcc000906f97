package com.vallalix.android.m_sense.util.validation;

import android.text.Editable;
import android.util.Patterns;
import android.widget.EditText;

/**
 * A {@link ValidatedTextWatcher} used for inputs that must be valid e-mail addresses.
 */
public class EmailTextWatcher extends ValidatedTextWatcher {

    public EmailTextWatcher(EditText editText, String errorText) {
        super(editText, errorText);
    }

    public EmailTextWatcher(EditText editText, String errorText, ValidationListener listener) {
        super(editText, errorText, listener);
    }

    @Override
    public void validate(Editable s) {
        // Every edit sets the validity again, so an earlier result never lingers.
        if (isValidEmail(s)) {
            setValid(true);
        } else {
            setValid(false);
        }
    }

    /**
     * Checks if the given text matches the e-mail pattern.
     *
     * @param str the string to be validate
     * @return true if the given text matches the e-mail pattern.
     */
    public static boolean isValidEmail(Editable str) {
        // Uses the platform e-mail pattern; the whole text must match, so leading or trailing
        // spaces make it invalid.
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
