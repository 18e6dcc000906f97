package com.vallalix.android.m_sense.api.backend.rest;

import java.util.List;

/**
 * The quantities the backend changed since the last pull, parents before their children, and the
 * server time of this pull, which the next pull starts from.
 */
public class JsonFactorQtyPullResponse {
    List<JsonQty> qtys;
    long pullTimestamp;

    public List<JsonQty> getJsonQtys() {
        return qtys;
    }

    public long getPullTimestamp() {
        return pullTimestamp;
    }
}
