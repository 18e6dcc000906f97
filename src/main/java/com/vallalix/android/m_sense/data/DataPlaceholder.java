/*
 * Declares an empty data-package class with no fields or methods.
 */
package com.vallalix.android.m_sense.data;

public class DataPlaceholder {

}
