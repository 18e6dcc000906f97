/*
 * Unchecked exception with no message, fields or constructors of its own.
 */
package com.vallalix.android.m_sense.exception;

public class MsenseLogException extends RuntimeException {
}
