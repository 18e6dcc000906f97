/*
 * Unchecked exception that can be created with or without a message.
 */
package com.vallalix.android.m_sense.exception;

public class MethodNotImplementedException extends RuntimeException {
    public MethodNotImplementedException(){}
    public MethodNotImplementedException(String message){
        super(message);
    }
}
