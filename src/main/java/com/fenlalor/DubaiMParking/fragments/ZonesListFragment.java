/*
 * Shows the parking zones in a list with a prefix search box, and keeps the selected zone in the
 * application core. On every resume, TaskCreateZoneTable creates the zone table if needed and
 * loads all zones into mAllZones in the background, then binds them to the adapter and reselects
 * the previous zone by id. The search watcher filters mAllZones by zone-code prefix into the
 * adapter. Add and Edit open AddZoneFragment. Delete refuses zones whose mode is 0 and otherwise
 * removes the zone after confirmation and selects the first one left. mAllZones is shared by the
 * load task, the search watcher and the delete handler.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.adapters.ZoneAdapter;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZonesListFragment extends MParkingFragment implements ZoneAdapter.ActionListener {

    private ListView mListZones;
    private ZoneAdapter mAdapter;

    private DatabaseManager mManager;
    /**
     * Position of the highlighted row. It is reset to 0 after a delete and recomputed by
     * getIndexOfZone after each load.
     */
    private int mItemChecked = 0;
    /**
     * The full, unfiltered list. Searches always filter from it, so shortening the query brings
     * zones back. It is set in doInBackground and replaced after a delete.
     */
    private List<Zone> mAllZones;

    private TextWatcher mSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!s.equals("")) {
                // Prefix match, case-sensitive: typing "3" keeps codes "31" and "32" but drops
                // "13". Only the adapter gets the filtered list, and mAllZones is left as is.
                List<Zone> searchZones = new ArrayList<Zone>();
                for (Zone z : mAllZones) {
                    if (z.getZoneCode().startsWith(s.toString())) {
                        searchZones.add(z);
                    }
                }

                mAdapter.setZones(searchZones);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mManager = new DatabaseManager(getActivity());

        mAdapter = new ZoneAdapter();
        mAdapter.setActionListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zone_view, container, false);

        ((EditText) view.findViewById(R.id.searchChar)).setText("");
        ((EditText) view.findViewById(R.id.searchChar))
                .addTextChangedListener(mSearchWatcher);

        mListZones = (ListView) view.findViewById(R.id.zone_list);
        mListZones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id)
            {
                // The position refers to the adapter's current list, which may be filtered, so
                // getItem returns the zone the user actually sees.
                mItemChecked = position;
                getApplicationCore().setZoneChecked(mAdapter.getItem(mItemChecked));
                mAdapter.setZoneSelected(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        mListZones.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_menu, menu);
        inflater.inflate(R.menu.edit_menu, menu);
        inflater.inflate(R.menu.delete_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.AddMenu:
                AddZoneFragment frAdd = new AddZoneFragment();
                addNewFragment(R.id.parking_frame, frAdd);
                break;
            case R.id.DeleteMenu:
                // Delete works on the application core's zone, not on mItemChecked. Zones with
                // mode 0 get only a cannot-remove message with an OK button.
                final Zone zoneChecked = getApplicationCore().getZoneChecked();
                if (zoneChecked.getMode() == 0)
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(
                            getActivity());
                    b.setMessage(R.string.zone_cant_remove);
                    b.setNegativeButton(R.string.ok_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    b.create().show();
                }
                else
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(
                            getActivity());
                    b.setMessage(R.string.confirmation_question);
                    b.setPositiveButton(R.string.yes_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    // Deletes by id and reloads. The reloaded list replaces
                                    // mAllZones so later searches drop the deleted zone, and the
                                    // selection moves to the first zone, or to null if none
                                    // remain.
                                    mManager.deleteZoneWithId(zoneChecked.getId());

                                    List<Zone> zones = mManager.getAllZones();
                                    mAllZones = zones;

                                    mItemChecked = 0;
                                    getApplicationCore().setZoneChecked(zones.isEmpty() ? null : zones.get(mItemChecked));

                                    mAdapter.setZones(zones);
                                    mAdapter.setZoneSelected(mItemChecked);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                    b.setNegativeButton(R.string.no_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    b.create().show();
                }
                break;
            case R.id.EditMenu:
                AddZoneFragment frEdit = new AddZoneFragment();
                // Edit passes the currently selected zone, while Add leaves AddZoneFragment
                // without one.
                frEdit.setZone(getApplicationCore().getZoneChecked());
                addNewFragment(R.id.parking_frame, frEdit);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Zone table creation and the load run in the background on every resume, so zones added
        // or edited in AddZoneFragment show. The adapter keeps its content until onPostExecute.
        new TaskCreateZoneTable().execute((Void) null);
    }

    /**
     * Matches zones by id against the application core's zone. For example, selected id 7 in a
     * list with ids [3, 7, 9] returns 1. Returns 0 when nothing is selected or nothing matches.
     */
    private int getIndexOfZone(List<Zone> zones) {
        int index = 0;

        if (getApplicationCore().getZoneChecked() != null) {
            for (Zone z : zones) {
                if (z.getId() == getApplicationCore().getZoneChecked().getId()) {
                    index = zones.indexOf(z);
                    break;
                }
            }
        }

        return index;
    }

    @Override
    public void setLastChecked(View view, Zone zone) {
        // Adapter callback that updates only the application core's zone, not mItemChecked.
        getApplicationCore().setZoneChecked(zone);
    }

    public interface ActionListener {
        void addNewOrEditZone(Zone zone);
    }

    /**
     * onPreExecute blocks the screen with a progress dialog that cannot be cancelled.
     * doInBackground creates and loads the zones off the UI thread. onPostExecute binds the result
     * and dismisses the dialog. Adapter changes happen only on the UI thread.
     */
    private class TaskCreateZoneTable extends AsyncTask<Void, Void, Void> {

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

            // Runs before the load so that getAllZones reads a table that exists.
            mManager.createIfNotExistZones();

            mAllZones = mManager.getAllZones();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mAdapter.setZones(mAllZones);
            // The index is computed against the same list just given to the adapter, so the
            // highlight lands on the matching row.
            mItemChecked = getIndexOfZone(mAllZones);
            mAdapter.setZoneSelected(mItemChecked);
            mAdapter.notifyDataSetChanged();

            mProgressDialog.dismiss();
        }

    }

}
