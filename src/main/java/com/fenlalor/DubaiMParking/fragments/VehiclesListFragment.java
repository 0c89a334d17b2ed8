/*
 * Lists stored vehicles and tracks one selected vehicle in three places that must stay in step:
 * mItemChecked (list position, or -1 for none), mVehicleChecked, and the application core's
 * checked vehicle. onResume reloads the vehicles from DatabaseManager, finds the previous
 * selection by license number, and shows either the list or the no-vehicles text. In the options
 * menu, Add opens AddVehicleFragment. Edit opens AddVehicleFragment in update mode for Dubai
 * plates, or AddNonDubaiPlateNumber with the vehicle for other plates. Delete, after confirmation,
 * removes the vehicle and selects the first one left. Adapter callbacks through setLastChecked
 * also update the selected vehicle.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.adapters.VehiclesAdapter;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;

import java.util.List;

public class VehiclesListFragment extends MParkingFragment implements VehiclesAdapter.ActionListener {

    private ListView mVehiclesList;
    private VehiclesAdapter mAdapter;

    /**
     * -1 means nothing is selected. Delete and Edit check for a value of at least 0 and otherwise
     * show the empty-list message.
     */
    private int mItemChecked = -1;
    /**
     * Starts from the application core's vehicle so the selection outlives this fragment.
     * getIndexForVehicle matches it against the reloaded list by license number.
     */
    private Vehicle mVehicleChecked;

    private DatabaseManager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mManager = new DatabaseManager(getActivity());
        mVehicleChecked = getApplicationCore().getVehicleChecked();

        // The adapter is created once here, attached to the ListView in onCreateView, and given
        // data in onResume.
        mAdapter = new VehiclesAdapter(getActivity());
        mAdapter.setActionListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.vehicles_view, container,
                false);

        mVehiclesList = (ListView) view.findViewById(R.id.vehicles_list_view);
        mVehiclesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id)
            {
                // A row tap updates the position, the vehicle and the application core together,
                // then moves the adapter highlight and redraws it.
                mItemChecked = position;
                mVehicleChecked = mAdapter.getItem(position);
                getApplicationCore().setVehicleChecked(mVehicleChecked);
                mAdapter.setVehicleIndexSelected(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        mVehiclesList.setAdapter(mAdapter);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Three menu resources are inflated into the same menu, which together give the Add, Edit
        // and Delete items handled below.
        inflater.inflate(R.menu.add_menu, menu);
        inflater.inflate(R.menu.edit_menu, menu);
        inflater.inflate(R.menu.delete_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.AddMenu:
                AddVehicleFragment frAdd = new AddVehicleFragment();
                // false creates a new vehicle. Edit passes true for Dubai plates, where only the
                // update flag is set. Non-Dubai plates get the selected vehicle passed to
                // AddNonDubaiPlateNumber.
                frAdd.setIsUpdate(false);
                addNewFragment(R.id.parking_frame, frAdd);
                break;
            case R.id.DeleteMenu:
                if (mItemChecked >= 0) {
                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setMessage(R.string.confirmation_question);
                    b.setPositiveButton(R.string.yes_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    // Looks up the row at the moment the user confirms, using the
                                    // current mItemChecked.
                                    Vehicle vehicle = mAdapter.getItem(mItemChecked);
                                    mManager.deleteVehicle(vehicle.getId());

                                    // Reloads after the delete. For example, deleting the second
                                    // of three vehicles leaves two, and the first becomes
                                    // selected. If none are left, the list is hidden, the
                                    // selection is cleared everywhere, and vehicle id 0 is stored
                                    // in preferences.
                                    List<Vehicle> vehicles = mManager.getAllVehicles();

                                    if (vehicles.size() > 0) {
                                        mItemChecked = 0;
                                        mVehicleChecked = vehicles.get(mItemChecked);
                                        mVehiclesList.setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.text_no_vehicles).setVisibility(View.GONE);
                                        getApplicationCore().setVehicleChecked(vehicles.get(mItemChecked));
                                    } else {
                                        mVehiclesList.setVisibility(View.GONE);
                                        getView().findViewById(R.id.text_no_vehicles).setVisibility(View.VISIBLE);
                                        mItemChecked = -1;
                                        mVehicleChecked = null;
                                        getApplicationCore().setVehicleChecked(null);
                                        ParkingSharedPreferences.getInstance(getActivity()).setVehicleId(0);
                                    }

                                    // Gives the adapter the new list and index (0, or -1 when
                                    // empty) before redrawing, so the highlight matches the data.
                                    mAdapter.setVehicles(vehicles);
                                    mAdapter.setVehicleIndexSelected(mItemChecked);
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
                else
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(
                            getActivity());
                    b.setMessage(R.string.empty_list_text);
                    b.setPositiveButton(android.R.string.ok,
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
                if (mItemChecked >= 0) {

                    // mVehicleChecked is used here, not the row at mItemChecked. The two agree
                    // after a row tap, a delete or onResume, but setLastChecked changes only the
                    // vehicle.
                    if (mVehicleChecked.isDubaiPlate()) {
                        AddVehicleFragment frEdit = new AddVehicleFragment();
                        frEdit.setIsUpdate(true);
                        addNewFragment(R.id.parking_frame, frEdit);
                    } else {
                        AddNonDubaiPlateNumber frNonEdit = new AddNonDubaiPlateNumber();
                        frNonEdit.setVehicle(mVehicleChecked);
                        addNewFragment(R.id.parking_frame, frNonEdit);
                    }

                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(
                            getActivity());
                    b.setMessage(R.string.empty_list_text);
                    b.setPositiveButton(R.string.ok_text,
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
            default:
                break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database on every resume, so vehicles added or edited in the editor
        // fragments appear when the user comes back.
        List<Vehicle> vehicles = mManager.getAllVehicles();

        if (vehicles.size() > 0) {
            // May also replace mVehicleChecked. With an empty list, mItemChecked keeps its
            // previous value.
            mItemChecked = getIndexForVehicle(vehicles);
            mVehiclesList.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.text_no_vehicles).setVisibility(View.GONE);
        } else {
            mVehiclesList.setVisibility(View.GONE);
            getView().findViewById(R.id.text_no_vehicles).setVisibility(View.VISIBLE);
        }

        mAdapter.setVehicles(vehicles);
        mAdapter.setVehicleIndexSelected(mItemChecked);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the stored vehicle by license number, replaces it with the fresh object from the list
     * and returns its index. For example, a selected "B1" in [A, B1, C] returns 1. With no stored
     * vehicle, it selects the first one and returns 0; the caller ensures the list is not empty.
     * With no match, it returns 0 and keeps mVehicleChecked.
     */
    private int getIndexForVehicle(List<Vehicle> vehicles) {
        if (mVehicleChecked != null) {
            for (Vehicle v : vehicles) {
                if (mVehicleChecked.getLicenseNumber().equals(v.getLicenseNumber())) {
                    mVehicleChecked = v;
                    return vehicles.indexOf(v);
                }
            }
        } else {
            mItemChecked = 0;
            mVehicleChecked = vehicles.get(0);
        }

        return 0;
    }

    @Override
    public void setLastChecked(View view, Vehicle vehicle) {
        mVehicleChecked = vehicle;
        getApplicationCore().setVehicleChecked(mVehicleChecked);
    }
}
