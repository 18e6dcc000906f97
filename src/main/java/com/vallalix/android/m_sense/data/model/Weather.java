/*
 * Holds one weather reading as plain mutable fields: temperature, pressure and humidity as floats,
 * plus the moment it was taken as a Joda DateTime fixed to the UTC zone.
 */
package com.vallalix.android.m_sense.data.model;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The Weather class holds a single weather measurement.
 */
public class Weather {

    // air temperature
    private float airTemperature;

    // air pressure
    private float airPressure;

    // air humidity
    private float airHumidity;

    // UTC time
    private DateTime measuredAtUtc;

    public float getAirTemperature() {
        return airTemperature;
    }

    public void setAirTemperature(float airTemperature) {
        this.airTemperature = airTemperature;
    }

    public float getAirPressure() { return airPressure;  }

    public void setAirPressure(float airPressure) { this.airPressure = airPressure;  }

    public float getAirHumidity() { return airHumidity;  }

    public void setAirHumidity(float airHumidity) { this.airHumidity = airHumidity;  }

    public DateTime getMeasuredAtUtc() { return measuredAtUtc; }

    /**
     * Takes epoch milliseconds and builds the DateTime in UTC, so the fields of the returned time
     * are UTC fields whatever the device zone is.
     */
    public void setMeasuredAtUtc(long utcMillis) {
        this.measuredAtUtc = new DateTime(utcMillis, DateTimeZone.UTC);
    }

    @Override
    public String toString() {
        // Needs setMeasuredAtUtc to have been called first, because measuredAtUtc is dereferenced
        // here.
        return "Weather{" +
                "airTemperature=" + this.airTemperature +
                ", airPressure=" + this.airPressure +
                ", airHumidity=" + this.airHumidity +
                ", measuredAtUtc=" + this.measuredAtUtc.toString() +
                '}';
    }
}
