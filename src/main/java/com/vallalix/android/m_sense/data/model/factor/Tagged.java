package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes XML Factor create ability by implementing class
 */
public interface Tagged extends ModelEntry {

}
