/*
 * Runtime exception whose message joins the caller's text with the HTTP status code and reason of
 * an OkHttp response, when one is given.
 */
package com.vallalix.android.m_sense.services.exceptions;

import okhttp3.Response;

public class BackendError extends RuntimeException{
    String message;
    int code;

    public BackendError(String message, Response response) {
        // Without a response the code field keeps its default 0.
        if(response == null) {
            this.message = message + "- now raw response";
        } else {
            this.code = response.code();
            String mess = response.message() == null? "null" : response.message();
            this.message = message + "(Response code: " + response.code() + ", Message: " + mess + ")";
        }
    }

    @Override
    public String getMessage() {
        return message;
    }
}
