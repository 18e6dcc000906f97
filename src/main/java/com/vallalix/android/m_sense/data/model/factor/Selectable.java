package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes Factor Selectable ability by implementing class
 */
public interface Selectable extends Tagged {

}
