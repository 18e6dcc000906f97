/*
 * Records the validity flag before each edit, lets the subclass's validate set the new flag after
 * the edit, and calls the optional listener only when that flag flips. showError then sets or
 * clears the field's error text from the current flag.
 */
package com.vallalix.android.m_sense.util.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A {@link TextWatcher} that can show an error message when an invalid input was
 * entered.
 */
public abstract class ValidatedTextWatcher implements TextWatcher {

    private final EditText editText;

    private final String errorText;

    /**
     * Starts false, so a field counts as invalid until its first edit is validated.
     */
    private boolean valid;

    private ValidationListener listener;

    /**
     * Captured in beforeTextChanged and compared with valid once validate has run.
     */
    private boolean wasValid;

    public ValidatedTextWatcher(EditText editText, String errorText) {
        this.errorText = errorText;
        this.editText = editText;
    }

    public ValidatedTextWatcher(EditText editText, String errorText, ValidationListener listener) {
        this(editText, errorText);

        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        wasValid = isValid();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate(s);

        // The two-argument constructor leaves listener null, so such watchers never notify.
        if (listener != null && wasValid != valid) {
            listener.onValidityChanged();
        }
    }

    public abstract void validate(Editable s);

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Shows the error message for this text view.
     */
    public void showError() {
        if (isValid()) {
            editText.setError(null);
        } else {
            editText.setError(errorText);
        }
    }
}
