/*
 * Wraps one private SharedPreferences file that holds the app's small saved settings: the last
 * vehicle and zone ids, the parked vehicle id and zone, a GPS permission flag, the language, a
 * count of bought tickets and the time of the last matching SMS. One lazily created instance is
 * shared by all callers. Every setter uses commit, which writes synchronously, so the value is
 * saved when the call returns.
 */
package com.fenlalor.DubaiMParking.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ParkingSharedPreferences {

    private static final String PREFS_NAME = "dubaimparkingsharedpreferences";
    private static final String KEY_VEHICLE_ID = "idlastvehicle";
    private static final String KEY_PARKED_VEHICLE_ID = "idparckedvehicle";
    private static final String KEY_PARKED_ZONE_ID = "idparkedzone";
    private static final String KEY_LAST_ZONE = "lastzonerent";
    private static final String KEY_GPS_PERMIT = "gpspermission";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_NR_BUY = "nrbuyticket";
    private static final String KEY_RECEIVE_SMS_TIMESTAMP = "smstimestamp";

    private static ParkingSharedPreferences mInstance;

    private SharedPreferences mPreferences;

    private ParkingSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's Context creates the instance and later Contexts are ignored; the null
     * check is not synchronized.
     */
    public static ParkingSharedPreferences getInstance(Context context) {
        if (mInstance == null)
            mInstance = new ParkingSharedPreferences(context);
        return mInstance;
    }

    public void setVehicleId(int id){
        mPreferences.edit().putInt(KEY_VEHICLE_ID,id).commit();
    }

    public int getVehicleId(){
        // Returns 0 when no vehicle id has been saved.
        return mPreferences.getInt(KEY_VEHICLE_ID,0);
    }

    public void setParkedVehicleId(int id){
        mPreferences.edit().putInt(KEY_PARKED_VEHICLE_ID,id).commit();
    }

    public int getParkedVehicleId(){
        return mPreferences.getInt(KEY_PARKED_VEHICLE_ID,0);
    }

    public void setParkedZone(String id){
        mPreferences.edit().putString(KEY_PARKED_ZONE_ID,id).commit();
    }

    public String getParkedZone(){
        // Returns an empty string when no parked zone has been saved.
        return mPreferences.getString(KEY_PARKED_ZONE_ID,"");
    }

    public void setZoneId(int id){
        mPreferences.edit().putInt(KEY_LAST_ZONE,id).commit();
    }

    public int getZoneId(){
        return mPreferences.getInt(KEY_LAST_ZONE,0);
    }

    public void setGpsPermission(boolean bool){mPreferences.edit().putBoolean(KEY_GPS_PERMIT,bool).commit();}

    /**
     * Defaults to true, so GPS counts as permitted until false is saved.
     */
    public boolean getGpsPermission(){return mPreferences.getBoolean(KEY_GPS_PERMIT,true);}

    public void setLanguage(String language){
        mPreferences.edit().putString(KEY_LANGUAGE,language).commit();
    }

    public String getLanguage(){
        // Defaults to Const.EN_LOCALE when no language has been saved.
        return mPreferences.getString(KEY_LANGUAGE,Const.EN_LOCALE);
    }

    /**
     * Reads the count, adds one and commits it; the first call stores 1.
     */
    public void increaseNrTicketsBought(){
        int count = mPreferences.getInt(KEY_NR_BUY,0);
        count++;
        mPreferences.edit().putInt(KEY_NR_BUY,count).commit();
    }

    public int getNrTicketsBought(){
        return mPreferences.getInt(KEY_NR_BUY,0);
    }

    public long getSmsTimeStamp(){
        // Returns 0 until SMSReceiver saves the time of a matching message, in milliseconds.
        return mPreferences.getLong(KEY_RECEIVE_SMS_TIMESTAMP,0L);
    }

    public void setSmsTimeStamp(long timestamp){
        mPreferences.edit().putLong(KEY_RECEIVE_SMS_TIMESTAMP,timestamp).commit();
    }
}
