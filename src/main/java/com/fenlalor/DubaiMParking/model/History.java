/*
 * ORMLite-mapped record of one parking purchase that links a Vehicle and a Zone by foreign key and
 * stores a date string, a duration, a price and a deletion flag. Both foreign fields use
 * foreignAutoRefresh, so a History loaded from the database comes with its vehicle and zone
 * already filled in.
 */
package com.fenlalor.DubaiMParking.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class History {

    public static final String VEHICLE_COLUMN = "vehicles";
    public static final String ZONE_COLUMN = "zones";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * canBeNull=false means a row can't be saved without a vehicle; the column is named
     * "vehicles", and queries filter on it through VEHICLE_COLUMN.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = VEHICLE_COLUMN)
    private Vehicle mVehicle;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = ZONE_COLUMN)
    private Zone mZone;

    /**
     * Kept as text; HistoryComparator parses it as MM/dd/yyyy HH:mm, so a date in another format
     * makes that comparison report the rows as equal.
     */
    @DatabaseField
    private String mDate;

    @DatabaseField
    private int mDuration;

    @DatabaseField
    private float mPrice;

    /**
     * Persisted like the other fields and starts false; it is read through isForDelete and set
     * through setToDelete.
     */
    @DatabaseField
    private boolean mDeleting = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        mVehicle = vehicle;
    }

    public Zone getZone() {
        return mZone;
    }

    public void setZone(Zone mZone) {
        this.mZone = mZone;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public boolean isForDelete() {
        return mDeleting;
    }

    public void setToDelete(boolean val) {
        mDeleting = val;
    }
}
