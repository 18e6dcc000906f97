package com.vallalix.android.m_sense.api.weather;

/**
 * A Json weather entry from https://api.openweathermap.org/data/2.5/, one element of the forecast's
 * "list": "dt" in seconds since the epoch and the "main" measurements.
 */
public class OwmWeatherResponse {
    /**
     * Field names must stay "dt" and "main" so Gson maps the response onto them.
     */
    long dt;
    /**
     * Null when an entry has no "main" object.
     */
    Main main;

    public long getDt() {
        return dt;
    }

    public Main getMain() {
        return main;
    }

    /**
     * Temperature in Kelvin, pressure in hPa, humidity in percent.
     */
    public static class Main {
        /**
         * Kelvin. Subtract 273.15 for Celsius, so 293.15 is 20 °C.
         */
        float temp;
        float pressure;
        float humidity;

        public float getTemp() {
            return temp;
        }

        public float getPressure() {
            return pressure;
        }

        public float getHumidity() {
            return humidity;
        }
    }
}
