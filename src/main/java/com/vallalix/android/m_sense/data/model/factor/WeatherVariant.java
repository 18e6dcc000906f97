package com.vallalix.android.m_sense.data.model.factor;

/**
 * Describes a variant of Weatherable
 */
public interface WeatherVariant extends Weatherable {

}
