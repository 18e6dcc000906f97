/*
 * Subclass whose only constructor passes null for both message and response.
 */
package com.vallalix.android.m_sense.services.exceptions;

public class BackendUnauthorizdeError extends BackendError{

    protected BackendUnauthorizdeError() {
        super(null, null);
    }
}
