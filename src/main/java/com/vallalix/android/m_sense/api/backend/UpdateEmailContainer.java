package com.vallalix.android.m_sense.api.backend;

/**
 * Request body of an e-mail change: the new address and the user's password.
 */
public class UpdateEmailContainer {
    String email;
    String password;

    /**
     * Both field names are JSON keys.
     */
    public UpdateEmailContainer(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
