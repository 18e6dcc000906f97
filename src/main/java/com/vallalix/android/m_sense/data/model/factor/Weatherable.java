package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes Weather Data Create ability by implementing class
 */
public interface Weatherable extends ModelEntry {

}
