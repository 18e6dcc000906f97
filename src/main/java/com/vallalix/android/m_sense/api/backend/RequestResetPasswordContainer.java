package com.vallalix.android.m_sense.api.backend;

/**
 * Request body that asks the backend to mail a password reset link to the address.
 */
public class RequestResetPasswordContainer {
    String email;

    /**
     * The field name is the JSON key "email".
     */
    public RequestResetPasswordContainer(String email) {
        this.email = email;
    }
}
