package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes a variant of NumericEntry
 */
public interface NumericVariant extends NumericEntry {
}
