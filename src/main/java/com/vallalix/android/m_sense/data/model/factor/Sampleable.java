package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes Sampling Schedule Create ability by implementing class
 */
public interface Sampleable extends ModelEntry {

}
