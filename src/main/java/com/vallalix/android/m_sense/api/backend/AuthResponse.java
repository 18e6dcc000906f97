package com.vallalix.android.m_sense.api.backend;

/**
 * The backend's answer to a login: the JWT for the following calls, the user's names and the id
 * of this installation.
 */
public class AuthResponse {
    /**
     * The field names are the JSON keys Gson fills by reflection. There are no setters.
     */
    String token;
    String firstName;
    String lastName;
    String installationId;

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getInstallationId() {
        return installationId;
    }
}
