/*
 * Lets the user type a whole plate and an optional name, then on Save either stores a new vehicle
 * or updates the one given to setVehicle, and returns by popping the back stack. setVehicle has to
 * run before onCreateView, which copies that vehicle into the fields that Save later reads back.
 * An empty plate shows a dialog and saves nothing. Each accepted save also logs an analytics event
 * with the typed name and plate.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.utils.Const;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Adds a vehicle whose plate is not from Dubai. The plate is typed whole and stored as typed,
 * without the leading "." of a Dubai plate. If setVehicle was called before the fragment is
 * shown, it edits that vehicle instead.
 */
public class AddNonDubaiPlateNumber extends MParkingFragment {
	/**
	 * Null means the fragment adds a vehicle. Once it is set, the fragment edits this vehicle and
	 * keeps its id.
	 */
	private Vehicle mVehicle = null;
	private EditText mLicense;
	private EditText mVehicleName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called, so the Save item would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_non_dubai_plate_view,
				container, false);
		mLicense = (EditText) view.findViewById(R.id.license_number);
		mVehicleName = (EditText) view.findViewById(R.id.vehicle_name);
		// The fields start with the edited vehicle's values, so a field the user leaves alone is
		// saved unchanged.
		if (mVehicle != null) {
			mLicense.setText(mVehicle.getLicenseNumber());
			mVehicleName.setText(mVehicle.getName());
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.SaveMenu) {
			String l = mLicense.getText().toString();
			String name = mVehicleName.getText().toString();
			// Only the plate is required. An empty name is stored as an empty string.
			if (l.equals("")) {
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.vehicle_field_mandatory)
						.setNegativeButton(R.string.ok_text, null).show();
			} else {
				HashMap<String, String> flurryParameters = new HashMap<String, String>();
				flurryParameters.put(Const.KEY_NAME, name);
				flurryParameters.put(Const.KEY_CARNUMBER, l);
				FlurryAgent.logEvent(Const.NEW_CAR_EVENT, flurryParameters);
				DatabaseManager manager = new DatabaseManager(getActivity());
				if (mVehicle != null) {
					manager.updateVehicle(mVehicle.getId(), l, name);
					// As in AddVehicleFragment, the edited vehicle stays the checked one.
					mVehicle.setLicenseNumber(l);
					mVehicle.setName(name);
					getApplicationCore().setVehicleChecked(mVehicle);
				} else {
					manager.createVehicle(l, name);
				}
				// Pops back only after a save. On the empty-plate path the user stays here to
				// correct the field.
				getSupportFragmentManager().popBackStack();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void setVehicle(Vehicle vehicle) {
		mVehicle = vehicle;
	}
}
