/*
 * Reads a zone code and a description, and on Save either creates the zone or updates the
 * description of the zone given to setZone, then pops the back stack. In edit mode the code field
 * is filled and disabled, and only the description reaches the database. An empty code shows a
 * dialog and saves nothing. Only new zones log an analytics event.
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
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.Const;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Adds a user zone. If setZone was called before the fragment is shown, it edits that zone's
 * description instead; its code stays as it is.
 */
public class AddZoneFragment extends MParkingFragment {
	/**
	 * Null means add mode. Once it is set, this zone's id picks the row to update.
	 */
	private Zone mZone = null;
	private EditText mZoneCode;
	private EditText mDescription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that save_menu is inflated into the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_zone_view, container, false);
		mZoneCode = (EditText) view.findViewById(R.id.zone_code);
		mDescription = (EditText) view.findViewById(R.id.zone_description);
		if (mZone != null) {
			mZoneCode.setText(mZone.getZoneCode());
			// The code is shown but locked, because the update path writes only the description.
			mZoneCode.setEnabled(false);
			mDescription.setText(mZone.getDescription());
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
			String code = mZoneCode.getText().toString();
			String description = mDescription.getText().toString();
			// Only the code is required. An empty description is saved as an empty string.
			if (code.equals("")) {
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.zone_field_mandatory)
						.setNegativeButton(R.string.ok_text, null).show();
			} else {
				DatabaseManager manager = new DatabaseManager(getActivity());
				if (mZone != null) {
					manager.updateZoneDescription(mZone.getId(), description);
				} else {
					manager.createZone(code, description);
					// Logged after createZone, so editing an existing zone sends no event.
					HashMap<String, String> flurryParameters = new HashMap<String, String>();
					flurryParameters.put(Const.KEY_NAME, code);
					flurryParameters.put(Const.KEY_DESCRIPTION, description);
					FlurryAgent.logEvent(Const.NEW_ZONE_EVENT, flurryParameters);
				}
				// Returns to the previous screen only when something was saved.
				getSupportFragmentManager().popBackStack();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void setZone(Zone zone) {
		mZone = zone;
	}
}
