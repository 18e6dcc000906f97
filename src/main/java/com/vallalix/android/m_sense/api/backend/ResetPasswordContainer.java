package com.vallalix.android.m_sense.api.backend;

/**
 * Request body that sets a new password with the token of a reset link.
 */
public class ResetPasswordContainer {
    String password;

    /**
     * The reset token travels as a query parameter, not here.
     */
    public ResetPasswordContainer(String password) {
        this.password = password;
    }
}
