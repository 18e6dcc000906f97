package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes Factor Expandable (view) ability by implementing class
 */
public interface Expandable extends ModelEntry {

}
