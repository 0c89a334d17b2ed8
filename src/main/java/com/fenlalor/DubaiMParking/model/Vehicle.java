package com.fenlalor.DubaiMParking.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Vehicle {

    public static final String LN_COLUMN = "licencenumber";

    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField(columnName = LN_COLUMN)
    private String mLicenseNumber;

    @DatabaseField
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * A leading "." in the stored number marks a Dubai plate. It is stripped here and reported by
     * isDubaiPlate(). The stored value must be non-empty, or subSequence throws.
     */
    public String getLicenseNumber() {
        return mLicenseNumber.subSequence(0,1).equals(".")?mLicenseNumber.substring(1):mLicenseNumber;
    }

    /**
     * True only when the stored number starts with ".".
     */
    public boolean isDubaiPlate(){
        return mLicenseNumber.subSequence(0,1).equals(".");
    }

    public void setLicenseNumber(String mLicenseNumber) {
        this.mLicenseNumber = mLicenseNumber;
    }

    /**
     * Returns the raw stored value, including any leading ".".
     */
    @Override
    public String toString() {
        return mLicenseNumber;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {return mName;}
}
