/*
 * ORMLite-mapped parking zone with a zone code, a description, coordinates and two integer fields.
 * Description defaults to an empty string, and latitude, longitude, count and mode default to
 * zero, so a Zone saved without setting them stores those values rather than null.
 */
package com.fenlalor.DubaiMParking.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Zone {

    public static final String ZONE_CODE_COLUMN = "zonecode";

    @DatabaseField(generatedId=true)
    private int mId;

    /**
     * The column name is exposed as ZONE_CODE_COLUMN so queries can filter zones by code without
     * repeating the literal.
     */
    @DatabaseField(columnName = ZONE_CODE_COLUMN)
    private String mZoneCode;

    @DatabaseField
    private String mDescription = "";

    @DatabaseField
    private double mLat = 0.0;

    @DatabaseField
    private double mLon = 0.0;

    /**
     * Starts at zero and changes only through setCount; nothing in this class increments it.
     */
    @DatabaseField
    private int mCount = 0;

    @DatabaseField
    private int mMode = 0;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getZoneCode() {
        return mZoneCode;
    }

    public void setZoneCode(String mZoneCode) {
        this.mZoneCode = mZoneCode;
    }

    public double getLat() {return mLat;}

    public void setLat(double mLat) {this.mLat = mLat;}

    public double getLon() {return mLon;}

    public void setLon(double mLon) {this.mLon = mLon;}

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }
}
