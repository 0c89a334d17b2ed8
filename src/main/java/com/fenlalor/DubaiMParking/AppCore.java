/*
 * Holds process-wide state that the app's activities and adapters share: the display locale,
 * whether today has server-provided date windows and the list of them, and the vehicle and zone
 * the user last chose. onCreate reads the starting locale from the resource configuration, creates
 * the empty date list and sets up the Parse SDK. Everything is kept only in memory;
 * ParkingActivity saves the chosen vehicle and zone ids to preferences itself.
 */
package com.fenlalor.DubaiMParking;

import android.app.Application;
import android.content.res.Configuration;

import com.fenlalor.DubaiMParking.model.CustomDate;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.Const;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.Locale;

public class AppCore extends Application {
    /**
     * Taken from the configuration in onCreate and replaced only through setAppLocale.
     */
    private Locale appLocale;

    /**
     * Set to true by ParkingActivity's date task when at least one row matches today, and false
     * when none does.
     */
    private boolean isCustomDate = false;

    /**
     * Filled from a background thread by ParkingActivity's date task; getDates hands out this same
     * list, not a copy.
     */
    private ArrayList<CustomDate> mDatesForToday;

    private Vehicle mVehicleChecked;

    private Zone mZoneChecked;

    @Override
    public void onCreate() {
        super.onCreate();

        appLocale = getResources().getConfiguration().locale;

        mDatesForToday = new ArrayList<CustomDate>();

        // Once per process: the SDK refuses a second initialize, and ParkingActivity is created
        // again after a language change. The server comes from a setting.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(Const.PARSE_APPLICATION_ID).clientKey(Const.PARSE_CLIENT_KEY)
                .server(getString(R.string.parse_server)).build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    public Locale getAppLocale() {
        return appLocale;
    }

    /**
     * Changes the JVM default, this field and the resource configuration, so strings and layouts
     * loaded afterwards use the new language; views that are already inflated keep their old text.
     */
    public void setAppLocale(Locale l) {
        Locale.setDefault(l);
        appLocale = l;
        Configuration conf = getResources().getConfiguration();
        conf.locale = l;
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public boolean isCustomDate() {
        return isCustomDate;
    }

    public void setCustomDate(boolean isCustomDate) {
        this.isCustomDate = isCustomDate;
    }

    public void addDate(CustomDate date) {
        mDatesForToday.add(date);
    }

    /**
     * Returns the live list, so callers see any later clearDates or addDate.
     */
    public ArrayList<CustomDate> getDates() {
        return mDatesForToday;
    }

    public void clearDates() {
        mDatesForToday.clear();
    }

    public void setVehicleChecked(Vehicle mVehicleChecked) {
        this.mVehicleChecked = mVehicleChecked;
    }

    public Vehicle getVehicleChecked() {
        return mVehicleChecked;
    }

    public void setZoneChecked(Zone mZoneChecked) {
        this.mZoneChecked = mZoneChecked;
    }

    public Zone getZoneChecked() {
        return mZoneChecked;
    }
}
