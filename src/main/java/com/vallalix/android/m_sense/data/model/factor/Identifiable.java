package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes Identifiable ability by implementing class
 */
public interface Identifiable {

}
