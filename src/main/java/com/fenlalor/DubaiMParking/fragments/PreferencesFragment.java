/*
 * A settings screen that lets the user pick the app language (English or Arabic), switch a stored
 * GPS flag on or off, and clear saved zone GPS locations. Choosing a new language sets the
 * application locale, saves the choice in ParkingSharedPreferences, relaunches ParkingActivity and
 * finishes the current activity, so screens are rebuilt in that language. The On/Off buttons are
 * synced to the stored flag on every resume. Clearing locations asks for confirmation first, then
 * calls DatabaseManager on a background task while a progress dialog that cannot be cancelled
 * blocks the screen.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.activities.ParkingActivity;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.utils.Const;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import java.util.Locale;

public class PreferencesFragment extends MParkingFragment implements View.OnClickListener {

    private Button mEnglButton;
    private Button mArButton;
    private Button mOnButton;
    private Button mOffButton;

    /**
     * Created in onCreateView and used by ClearGpsLocationTask on its worker thread, so the view
     * must exist before a clear can start.
     */
    private DatabaseManager mManager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the action bar up arrow while this screen is open.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_view, container, false);

        mManager = new DatabaseManager(getActivity());

        view.findViewById(R.id.clear_zones_location).setOnClickListener(this);

        mEnglButton = (Button) view.findViewById(R.id.englButton);
        mEnglButton.setOnClickListener(this);
        mArButton = (Button) view.findViewById(R.id.arButton);
        mArButton.setOnClickListener(this);

        mOnButton = (Button) view.findViewById(R.id.onButton);
        mOnButton.setOnClickListener(this);
        mOffButton = (Button) view.findViewById(R.id.offButton);
        mOffButton.setOnClickListener(this);

        // Any stored language other than English marks the Arabic button, so the pair always shows
        // exactly one as selected.
        if (ParkingSharedPreferences.getInstance(getActivity()).getLanguage().equals(Const.EN_LOCALE)) {
            mEnglButton.setSelected(true);
        } else {
            mArButton.setSelected(true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Reads the stored flag again on each resume so the On/Off pair matches it.
        // setGpsPermission also writes the same value back, which leaves the stored flag
        // unchanged.
        setGpsPermission(ParkingSharedPreferences.getInstance(getActivity()).getGpsPermission());
    }

    /**
     * Saves the flag first, then selects exactly one button of the pair: false selects Off and
     * clears On, true does the opposite.
     */
    private void setGpsPermission(boolean gpsPermission) {
        ParkingSharedPreferences.getInstance(getActivity()).setGpsPermission(gpsPermission);
        if (!gpsPermission) {
            mOnButton.setSelected(false);
            mOffButton.setSelected(true);
        } else {
            mOnButton.setSelected(true);
            mOffButton.setSelected(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.englButton:
                // Acts only when English is not already stored, so tapping the current language
                // causes no restart.
                if (!ParkingSharedPreferences.getInstance(getActivity()).getLanguage().equals(Const.EN_LOCALE)) {
                    mEnglButton.setSelected(true);
                    mArButton.setSelected(false);

                    // Sets the locale on the application core before saving the choice and
                    // relaunching, so the recreated activity is built in the new language.
                    getApplicationCore().setAppLocale(new Locale("en", "GB"));
                    ParkingSharedPreferences.getInstance(getActivity()).setLanguage(Const.EN_LOCALE);

                    // CLEAR_TOP removes any activities above ParkingActivity in the task, and
                    // finishing this activity afterwards ensures no screen keeps the old locale.
                    Intent intent = new Intent(getActivity(), ParkingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    getActivity().finish();
                }
                break;
            case R.id.arButton:
                // Mirrors the English branch with ar-AE and AR_LOCALE. onCreateView marks Arabic
                // for any stored value other than English, while this branch compares against
                // AR_LOCALE.
                if (!ParkingSharedPreferences.getInstance(getActivity()).getLanguage().equals(Const.AR_LOCALE)) {
                    mEnglButton.setSelected(false);
                    mArButton.setSelected(true);

                    getApplicationCore().setAppLocale(new Locale("ar", "AE"));
                    ParkingSharedPreferences.getInstance(getActivity()).setLanguage(Const.AR_LOCALE);

                    Intent intent = new Intent(getActivity(), ParkingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    getActivity().finish();
                }
                break;
            case R.id.onButton:
                setGpsPermission(true);
                break;
            case R.id.offButton:
                setGpsPermission(false);
                break;
            case R.id.clear_zones_location:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.clear_gps_location);
                builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Closes the confirmation dialog before the task opens its own progress
                        // dialog. Locations are deleted only when the user answers yes.
                        new ClearGpsLocationTask().execute((Void) null);
                    }
                });
                builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }


    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground clears locations off
     * that thread, and onPostExecute dismisses the dialog. Each task instance owns its own dialog.
     */
    private class ClearGpsLocationTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.please_wait_text));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            mManager.clearGpsLocations();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
        }

    }
}
