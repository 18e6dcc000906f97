/*
 * A plain DBFlow model of one location fix. Its private fields each have a getter and setter,
 * which the LocationAdapter registered with the database uses to read and write a row. save() and
 * the other persistence calls are inherited from BaseModel.
 */
package com.vallalix.android.m_sense.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A location fix, stored in the Location table. The time is when the fix was measured.
 */
public class Location extends BaseModel {
    /**
     * DBFlow reaches these private fields only through the public accessors below, so each stored
     * field needs both a getter and a setter.
     */
    private long id;

    private double latitude;

    private double longitude;

    private long time;

    private float accuracy;

    private String provider;

    private boolean isNew;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The setter for isNew is setNew and its getter is isNew; code that refers to them by name
     * must use these names.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
