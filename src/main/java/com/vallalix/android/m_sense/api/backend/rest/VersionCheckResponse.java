package com.vallalix.android.m_sense.api.backend.rest;

/**
 * The backend's answer to the version check: whether the version the app sent is below the
 * oldest one the backend still serves.
 */
public class VersionCheckResponse {
    /**
     * False when the key is missing from the answer, since Gson then leaves the default.
     */
    boolean versionOutdated;

    public boolean isVersionOutdated() {
        return versionOutdated;
    }
}
