package com.vallalix.android.m_sense.api.backend;

/**
 * The user as the backend receives it: credentials for sign-up and login, the names for an update,
 * and the installation the client runs on. Fields left null are not sent.
 */
public class ApiUser {
    String email;
    String password;
    String installationId;
    String firstName;
    String lastName;
    String appVersion;
    String osVersion;
    String manufacturer;
    String model;
    String language;
    String country;
    String timeZone;
    String utcOffset;

    /**
     * Sign-up with credentials only. Every other field stays null.
     */
    public ApiUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Login of a known installation: the backend keeps its installation id.
     */
    public ApiUser(String email, String password, String installationId) {
        // Each constructor chains to the shorter one and sets only its own fields.
        this(email, password);
        this.installationId = installationId;
    }

    /**
     * Credentials with names. The installation, device and locale fields stay null.
     */
    public ApiUser(String email, String password, String firstName, String lastName) {
        this(email, password);
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Sign-up and login: the credentials and names with the installation's device and locale.
     */
    public ApiUser(String email, String password, String firstName, String lastName, String appVersion,
                   String osVersion, String manufacturer, String model, String language, String country,
                   String timeZone, String utcOffset) {
        // Builds on the names constructor. installationId stays null here.
        this(email, password, firstName, lastName);
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.manufacturer = manufacturer;
        this.model = model;
        this.language = language;
        this.country = country;
        this.timeZone = timeZone;
        this.utcOffset = utcOffset;
    }
}
