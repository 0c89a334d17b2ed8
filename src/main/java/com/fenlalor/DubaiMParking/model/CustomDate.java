package com.fenlalor.DubaiMParking.model;

/**
 * A range of today set on the server, in epoch milliseconds. ParkingFragment takes parking inside
 * any such range as paid and outside all of them as free.
 */
public class CustomDate {

    private long mStartDate;

    private long mEndDate;

    public CustomDate(long startDate, long endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }
}
