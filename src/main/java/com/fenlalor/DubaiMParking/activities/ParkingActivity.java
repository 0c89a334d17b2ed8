/*
 * Hosts the main parking screen. onCreate first applies the saved language, then inflates the
 * layout and starts two background Parse queries: one copies new zones into the local database,
 * the other loads today's custom date windows into AppCore. It then restores the last chosen
 * vehicle and zone from preferences through DatabaseManager and shows ParkingFragment. onPause
 * writes the chosen ids back so the next onCreate can restore them, and each back stack change
 * hides the soft keyboard.
 */
package com.fenlalor.DubaiMParking.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.custom.MParkingActivity;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.fragments.ParkingFragment;
import com.fenlalor.DubaiMParking.model.CustomDate;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.Const;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;
import com.fenlalor.DubaiMParking.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParkingActivity extends MParkingActivity implements
        FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "ParkingActivity";

    private AdView mAdView;

    private DatabaseManager mManager;

    /**
     * Save Instance not required
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView, so the layout inflates with strings in the
        // saved language.
        // The stored value is language_COUNTRY, such as ar_AE.
        String[] language = ParkingSharedPreferences
                .getInstance(ParkingActivity.this).getLanguage().split("_");
        // Needs both parts of the split; for "ar_AE", language[0] is "ar" and language[1] is "AE".
        getApplicationCore().setAppLocale(new Locale(language[0], language[1]));

        setContentView(R.layout.parking_activity_view);

        // create new zone if any in internet.
        new GetNewZoneTask().execute((Void) null);

        // Create custom date object.
        new GetCustomDateTask().execute((Void) null);

        // Kept so onDestroy can release the ad view.
        mAdView = (AdView) findViewById(R.id.adView);

        // Registers onBackStackChanged below, which hides the keyboard whenever a fragment is
        // pushed or popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        mManager = new DatabaseManager(ParkingActivity.this);

        // Only an id above 0 counts as saved; otherwise the vehicle stays whatever AppCore already
        // holds. The lookup reads the local database while GetNewZoneTask may still be writing
        // zones.
        if (ParkingSharedPreferences.getInstance(ParkingActivity.this)
                .getVehicleId() > 0)
            getApplicationCore().setVehicleChecked(
                    mManager.getVehicleById(ParkingSharedPreferences
                            .getInstance(ParkingActivity.this).getVehicleId()));

        if (ParkingSharedPreferences.getInstance(ParkingActivity.this)
                .getZoneId() > 0)
            getApplicationCore().setZoneChecked(
                    mManager.getZoneById(ParkingSharedPreferences.getInstance(
                            ParkingActivity.this).getZoneId()));

        // Replace leaves exactly one ParkingFragment in parking_frame and removes whatever was
        // there before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.parking_frame, new ParkingFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // The home button pops one fragment, and the item is still passed on to the
                // superclass.
                getSupportFragmentManager().popBackStack();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        Log.d(TAG, "onStart");

        super.onStart();

        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, Const.FLURRY_ID);

    }

    @Override
    protected void onResume() {

        Log.d(TAG, "onResume");

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        // Only a non-null choice is written, so if nothing is chosen the id saved earlier stays.
        if (getApplicationCore().getVehicleChecked() != null)
            ParkingSharedPreferences.getInstance(ParkingActivity.this)
                    .setVehicleId(
                            getApplicationCore().getVehicleChecked()
                                    .getId());

        if (getApplicationCore().getZoneChecked() != null)
            ParkingSharedPreferences.getInstance(ParkingActivity.this)
                    .setZoneId(
                            getApplicationCore().getZoneChecked()
                                    .getId());
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findViewById returns null when the layout has no adView.
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    public void onBackStackChanged() {
        // The window token of parking_frame identifies the window whose keyboard should close.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(
                    ParkingActivity.this.findViewById(R.id.parking_frame)
                            .getWindowToken(), 0);
    }

    /**
     * Reads date windows from Parse, oldest first, and keeps only rows whose day equals today in
     * server format. It writes to AppCore directly from the background thread.
     */
    private class GetCustomDateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ParseQuery query = new ParseQuery(Const.CUSTOM_DATE_KEY);

            query.orderByAscending(Const.CREATE_AT_KEY);

            List<ParseObject> result;

            try {
                result = query.find();

                String currentDay = Utils.getDateInServerFormat();

                boolean isSet = false;
                if (result != null) {
                    // Clearing happens only once the query has succeeded; if find throws, the
                    // previous dates and flag stay as they were.
                    getApplicationCore().clearDates();

                    for (ParseObject obj : result) {

                        // A row with a missing or wrongly typed field throws here and is skipped,
                        // and the other rows are still read.
                        try {
                            String day = (String) obj.get(Const.DAY_KEY);

                            if (day.equals(currentDay)) {
                                Date startDate = (Date) obj.get(Const.START_DATE_KEY);
                                Date endDate = (Date) obj.get(Const.END_DATE_KEY);

                                // CustomDate receives the start and end as epoch milliseconds.
                                CustomDate date = new CustomDate(startDate
                                        .getTime(), endDate.getTime());
                                getApplicationCore().addDate(date);
                                getApplicationCore()
                                        .setCustomDate(true);
                                isSet = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // For example, with three rows and none for today, the list ends up empty and
                    // the flag false.
                    if (!isSet)
                        getApplicationCore().setCustomDate(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Copies every zone row from Parse into the local database unless a zone with the same code is
     * already there.
     */
    private class GetNewZoneTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... unused) {
            ParseQuery query = new ParseQuery(Const.NEW_ZONE_KEY);

            query.orderByAscending(Const.CREATE_AT_KEY);

            List<ParseObject> result;
            try {
                result = query.find();

                DatabaseManager manager = new DatabaseManager(
                        ParkingActivity.this);

                for (ParseObject obj : result) {
                    String code = (String) obj.get(Const.NAME_KEY);
                    String description = (String) obj.get(Const.DESCRIPTION_KEY);
                    // A missing description is stored as an empty string.
                    if (description == null)
                        description = "";

                    manager.createIfNotExistZones();

                    // The code is the only key: if zone "B" already exists locally, the server row
                    // for "B" is skipped and the old description is kept.
                    Zone zone = manager.getZoneByCode(code);
                    if (zone == null) {
                        manager.createZone(code, description);
                    }
                }
            } catch (ParseException e) {
                // If the query fails, nothing is written.
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
