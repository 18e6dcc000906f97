/*
 * Unchecked exception that carries only the message the caller passes in.
 */
package com.vallalix.android.m_sense.exception;

public class IllegalFactorException extends RuntimeException{
    public IllegalFactorException(String message){
        super(message);
    }
}
