package com.vallalix.android.m_sense.api.backend.rest;

import java.util.List;

/**
 * The factors the backend changed since the last pull, and the server time of this pull, which
 * the next pull starts from.
 */
public class JsonFactorPullResponse {
    List<JsonFactor> factors;
    long pullTimestamp;

    public List<JsonFactor> getFactors() {
        return factors;
    }

    public long getPullTimestamp() {
        return pullTimestamp;
    }
}
