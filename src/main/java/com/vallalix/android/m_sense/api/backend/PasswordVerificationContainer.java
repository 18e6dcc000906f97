package com.vallalix.android.m_sense.api.backend;

/**
 * Request body that asks the backend whether the password is the logged in user's one.
 */
public class PasswordVerificationContainer {
    String password;

    /**
     * The field name is the JSON key "password".
     */
    public PasswordVerificationContainer(String password) {
        this.password = password;
    }
}
