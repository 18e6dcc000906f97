/*
 * Holds the forecast entries that Gson fills from the response's "list" array, matched by field
 * name; the accessors only read and replace that field.
 */
package com.vallalix.android.m_sense.api.weather;

import java.util.List;

/**
 * A Json response object from https://api.openweathermap.org/data/2.5/forecast?lat={lat}&lon={lon}
 */
public class OwmForecastResponse {
    List<OwmWeatherResponse> list;

    public List<OwmWeatherResponse> getForecastList() {
        return list;
    }

    public void setForecastList(List<OwmWeatherResponse> list) {
        this.list = list;
    }
}
