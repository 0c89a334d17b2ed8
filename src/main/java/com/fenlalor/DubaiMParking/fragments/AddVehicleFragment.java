/*
 * Screen for adding a vehicle or editing the one currently checked in AppCore; the caller picks
 * editing with setIsUpdate before the fragment resumes. onResume clears the fields or fills them
 * from the checked vehicle. The Save menu item joins the letter and number fields into one license
 * string, logs it to Flurry, creates or updates the row through DatabaseManager and pops the back
 * stack. A button opens the non-Dubai plate screen in the parking frame.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.utils.Const;
import com.fenlalor.DubaiMParking.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class AddVehicleFragment extends MParkingFragment implements
		View.OnClickListener {
	private Vehicle mVehicle = null;
	/**
	 * Chooses between update and create when saving; false by default, so a fresh fragment creates
	 * a new vehicle.
	 */
	private boolean mIsUpdate = false;
	private EditText mLicenseL;
	private EditText mLicenseN;
	private EditText mVehicleName;
    private InputMethodManager mImm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required so the Save item from save_menu reaches the action bar and
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
		mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_vehicle_view, container,
				false);
		mLicenseL = (EditText) view.findViewById(R.id.license_l);
		mLicenseN = (EditText) view.findViewById(R.id.license_n);
        view.findViewById(R.id.addNonDubaiPlateNumberButton).setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save_menu, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.SaveMenu:
			// Both license parts must be non-empty; the vehicle name may stay empty.
			if (!mLicenseN.getText().toString().equals("")
					&& !mLicenseL.getText().toString().equals("")) {
                if(mImm != null){
                    // Hides the soft keyboard before the screen is popped.
                    mImm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }

				// The stored license is a dot, the upper-cased letters, then the number; letters
				// "ab" with number "123" give ".AB123".
				String l = "."+ mLicenseL.getText().toString().toUpperCase()+mLicenseN.getText().toString();
                HashMap<String,String> flurryParameters = new HashMap<String,String>();
                flurryParameters.put(Const.KEY_NAME,mVehicleName.getText().toString());
                flurryParameters.put(Const.KEY_CARNUMBER, l);
                FlurryAgent.logEvent(Const.NEW_CAR_EVENT,flurryParameters);
				DatabaseManager manager = new DatabaseManager(getActivity());
				if (mIsUpdate) {
					manager.updateVehicle(
							mVehicle.getId(),
							l,
							mVehicleName.getText().toString());
					// Copies the saved values onto the in-memory vehicle and stores it back as
					// checked, so other screens see the edit without reading the database again.
					mVehicle.setLicenseNumber(l);
					mVehicle.setName(mVehicleName.getText().toString());
					getApplicationCore().setVehicleChecked(mVehicle);
				} else {
					manager.createVehicle(l, mVehicleName.getText()
							.toString());
				}
				// Only a successful save leaves the screen; the alert branch keeps the user here
				// to fix the fields.
				getSupportFragmentManager().popBackStack();

			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setMessage(R.string.vehicle_field_mandatory);
				b.setNegativeButton(getString(R.string.ok_text),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				b.create().show();

			}

			break;

		default:
			break;
		}

		// Every item, Save included, is also passed to the superclass after it is handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The name field is looked up only here, so saving depends on onResume having run first.
		mVehicleName = (EditText) getView().findViewById(
				R.id.vehicle_name);
		if (!mIsUpdate) {
			mLicenseL.setText("");
			mLicenseN.setText("");
			mVehicleName.setText("");

		} else {
			// Editing expects AppCore to hold a checked vehicle; Utils splits its license, and
			// element 0 fills the letter field and element 1 the number field.
			mVehicle = getApplicationCore().getVehicleChecked();
			String[] ln = Utils
					.getStringsWithLicenseNumber(mVehicle.getLicenseNumber());
			mLicenseL.setText(ln[0]);
			mLicenseN.setText(ln[1]);
			mVehicleName.setText(mVehicle.getName());
			mIsUpdate = true;
		}

	}

	public void setIsUpdate(boolean isUpdate) {
		mIsUpdate = isUpdate;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addNonDubaiPlateNumberButton:
                addNewFragment(R.id.parking_frame,new AddNonDubaiPlateNumber());
                break;
        }
    }
}
