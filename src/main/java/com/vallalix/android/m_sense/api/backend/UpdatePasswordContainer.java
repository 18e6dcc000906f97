package com.vallalix.android.m_sense.api.backend;

/**
 * Request body of a password change: the current password and the new one.
 */
public class UpdatePasswordContainer {
    String oldPassword;
    String newPassword;

    /**
     * The field names are the JSON keys of both passwords.
     */
    public UpdatePasswordContainer(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
