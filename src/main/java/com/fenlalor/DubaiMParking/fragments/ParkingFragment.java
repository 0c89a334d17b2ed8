/*
 * Drives the parking screen, where the user picks a vehicle, a zone and a stay of 1 to 4 hours,
 * then buys a ticket by SMS. onClick checks the clock, or the custom date ranges, to decide
 * whether to warn that paying is not needed, then confirmMessage shows the price and, on Send,
 * stores a History row, logs an analytics event and sends the SMS. A later SmsEvent, posted
 * through EventBus or raised from onResume, reveals the one-hour extend option. GetLocation fixes
 * feed one shared callback that either records where a ticket was bought or preselects the nearest
 * zone.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.activities.HistoryActivity;
import com.fenlalor.DubaiMParking.activities.InfoActivity;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.events.SmsEvent;
import com.fenlalor.DubaiMParking.model.CustomDate;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.model.Zone;
import com.fenlalor.DubaiMParking.utils.Const;
import com.fenlalor.DubaiMParking.utils.GetLocation;
import com.fenlalor.DubaiMParking.utils.ParkingSharedPreferences;
import com.fenlalor.DubaiMParking.utils.Utils;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ParkingFragment extends MParkingFragment implements View.OnClickListener {
	private static final String TAG = "ParkingFragment";

	private TextView mSuggestion;
	private TextView mZone;
	private DatabaseManager mManager;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button mSendButton;
	private int mNrH;
	private boolean mIsForSendRequest = false;
	private Zone mZoneSelected;
	private Zone mZoneRequested;
	private Vehicle mVehicleSelected;
	private GetLocation mLocation;
	/**
	 * Holds the most recently created fragment; getInstance returns null until onCreate has run
	 * once.
	 */
	private static ParkingFragment instance;

	public static ParkingFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setHasOptionsMenu(true);
		// Published before any location request is made, so other screens can reach this fragment
		// through getInstance.
		instance = this;
		// Hours to buy, always kept between 1 and 4 by the touch listeners; setPressedButton
		// mirrors it on the four buttons.
		mNrH = 1;
		mLocation = new GetLocation();
		mManager = new DatabaseManager(getActivity());
		if (ParkingSharedPreferences.getInstance(getActivity())
				.getGpsPermission()) {
			mLocation.getLocation(getActivity(), locationResult);
		}
	}

	/**
	 * One callback serves two purposes, told apart by mIsForSendRequest: after a ticket is sent
	 * the fix is saved as that zone's position, otherwise the fix picks the nearest known zone.
	 */
	public GetLocation.LocationResult locationResult = new GetLocation.LocationResult() {

		@Override
		public void gotLocation(Location location) {
			if (mIsForSendRequest) {
				// Store the position of the zone where the ticket was just requested
				mManager.updateZoneLocation(mZoneRequested.getId(),
						location.getLatitude(), location.getLongitude());
				// Reset so the next fix goes back to the nearest-zone lookup.
				mIsForSendRequest = false;
			} else {
				// Finding no zone near the fix hides the suggestion label and leaves the current
				// selection as it is.
				Zone zone = mManager.getNearestZone(location.getLatitude(),
						location.getLongitude());
				if (zone != null) {
					mZone.setText(zone.getZoneCode() + " "
							+ zone.getDescription());
					mZoneSelected = zone;
					mSendButton.setText(String.format(
							getString(R.string.request_ticket_text2),
							mZoneSelected.getZoneCode()));
					// Saved on the application core so onResume restores this zone after other
					// screens are shown.
					getApplicationCore().setZoneChecked(mZoneSelected);
					mSuggestion.setVisibility(View.VISIBLE);
				} else {
					mSuggestion.setVisibility(View.GONE);
				}

			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.parking_view, container, false);
		mSuggestion = (TextView) view.findViewById(R.id.text_suggestion);
		mZone = (TextView) view.findViewById(R.id.zone_id);
		mSendButton = (Button) view.findViewById(R.id.send_btn);
		mSendButton.setOnClickListener(this);
		btn1 = (Button) view.findViewById(R.id.btn_1h);
		btn2 = (Button) view.findViewById(R.id.btn_2h);
		btn3 = (Button) view.findViewById(R.id.btn_3h);
		btn4 = (Button) view.findViewById(R.id.btn_4h);
		// Each listener returns true, consuming every touch event, so any down, move or up on a
		// button sets the hours at once.
		btn1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mNrH = 1;
				setPressedButton();
				return true;
			}
		});
		btn2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mNrH = 2;
				setPressedButton();
				return true;
			}
		});
		btn3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mNrH = 3;
				setPressedButton();
				return true;
			}
		});
		btn4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mNrH = 4;
				setPressedButton();
				return true;
			}
		});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.settings_menu, menu);
		inflater.inflate(R.menu.app_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.InfoButton:
			startActivity(new Intent(getActivity(), InfoActivity.class));
			break;
		case R.id.SettingsMenu:
			addNewFragment(R.id.parking_frame, new PreferencesFragment());
			break;
		case R.id.HistoryButton:
			startActivity(new Intent(getActivity(), HistoryActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Turned off here, as the list and settings fragments added over this screen can change
		// it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		RelativeLayout vehicles = (RelativeLayout) getView().findViewById(
				R.id.vehicle_layout);
		vehicles.setOnClickListener(this);
		long smsTimeStamp = ParkingSharedPreferences.getInstance(getActivity())
				.getSmsTimeStamp();
		// Offer the extend option for 15 minutes after the parking SMS
		if ((smsTimeStamp + Const.EXTEND_OFFER_PERIOD) > System.currentTimeMillis())
			onEvent(new SmsEvent());
		// Zone and vehicle are read back from the application core, where the list fragments and
		// setZone/setVehicleLN store the user's choice.
		mZoneSelected = getApplicationCore().getZoneChecked();
		if (mZoneSelected != null) {
			mSendButton.setText(String.format(
					getString(R.string.request_ticket_text2),
					mZoneSelected.getZoneCode()));
		} else {
			// With no zone chosen the button label is formatted with an empty zone code.
			mSendButton.setText(String.format(
					getString(R.string.request_ticket_text2), ""));
		}
		mVehicleSelected = getApplicationCore().getVehicleChecked();
		if (mVehicleSelected != null) {
			TextView vehicleText = (TextView) vehicles.findViewById(R.id.vechicle_id);
			// A vehicle without a name shows only its license number.
			if (mVehicleSelected.getName() != null)
				vehicleText.setText(mVehicleSelected.getLicenseNumber() + " "
						+ mVehicleSelected.getName());
			else
				vehicleText.setText(mVehicleSelected.getLicenseNumber());
		}
		RelativeLayout zones = (RelativeLayout) getView().findViewById(
				R.id.zone_layout);
		zones.setOnClickListener(this);
		if (mZoneSelected != null) {
			// Points mZone at the zone label inside zone_layout before the selected zone's code
			// and description are written to it.
			mZone = (TextView) zones.findViewById(R.id.zone_id);
			String textZone = mZoneSelected.getZoneCode() + " "
					+ mZoneSelected.getDescription();
			mZone.setText(textZone);
		}
		// Redraws the hour buttons from mNrH, which survives while the fragment is shown and
		// hidden.
		setPressedButton();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistered in onStop to pair with onStart, so SmsEvent is only delivered while the
		// fragment is started.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Clears all four buttons and then selects the one matching mNrH; a value outside 1 to 4
	 * leaves none selected.
	 */
	private void setPressedButton() {
		btn1.setSelected(false);
		btn2.setSelected(false);
		btn3.setSelected(false);
		btn4.setSelected(false);
		switch (mNrH) {
		case 1:
			btn1.setSelected(true);
			break;
		case 2:
			btn2.setSelected(true);
			break;
		case 3:
			btn3.setSelected(true);
			break;
		case 4:
			btn4.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingsButton:
			addNewFragment(R.id.parking_frame, new PreferencesFragment());
			break;
		case R.id.vehicle_layout:
			addNewFragment(R.id.parking_frame, new VehiclesListFragment());
			break;
		case R.id.zone_layout:
			addNewFragment(R.id.parking_frame, new ZonesListFragment());
			break;
		case R.id.send_btn:
			// Both a zone and a vehicle are required; without them only an alert is shown and
			// nothing is sent.
			if (mZoneSelected == null || mVehicleSelected == null) {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setMessage(R.string.ln_and_zone_mandatory);
				b.setPositiveButton(R.string.ok_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				b.create().show();
				return;
			}
			Calendar now = Calendar.getInstance();
			// When custom dates are on they replace the weekday and hour rules: if any stored
			// range covers now, the price dialog opens, otherwise the no-need-to-pay prompt comes
			// first.
			if (getApplicationCore().isCustomDate()) {
				long nowMs = System.currentTimeMillis();
				boolean flag = true;
				for (CustomDate date : getApplicationCore().getDates()) {
					if (date.getStartDate() <= nowMs && date.getEndDate() >= nowMs) {
						flag = false;
						confirmMessage();
					}
				}
				if (flag)
					noPayConfirmDialog();
			} else if (now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				noPayConfirmDialog();
			} else if ((now.get(Calendar.HOUR_OF_DAY) == 7 || now
					.get(Calendar.HOUR_OF_DAY) == 15)
					&& now.get(Calendar.MINUTE) < 45) {
				noPayConfirmDialog();
			} else if ((now.get(Calendar.HOUR_OF_DAY) == 7 || now
					.get(Calendar.HOUR_OF_DAY) == 15)
					&& now.get(Calendar.MINUTE) >= 45) {
				confirmMessage();
			} else if (now.get(Calendar.HOUR_OF_DAY) < 8
					|| now.get(Calendar.HOUR_OF_DAY) >= 21
					|| (now.get(Calendar.HOUR_OF_DAY) >= 13 && now
							.get(Calendar.HOUR_OF_DAY) < 16)) {
				noPayConfirmDialog();
			} else {
				confirmMessage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks whether to buy even though payment is not needed; Yes goes on to the same price dialog
	 * as a paid time.
	 */
	private void noPayConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.no_need_to_pay);
		builder.setNegativeButton(R.string.no_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.yes_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmMessage();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void confirmMessage() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		// Ticket price comes from Utils by zone code and hours; the message shows it and a total
		// with 0.3 added.
		float price = Utils.getTicketPrice(mZoneSelected.getZoneCode(), mNrH);
		// Adds 0.3 and rounds to two decimals: a price of 2.0 becomes round(230.0) = 230, then
		// 2.3, shown as "2.3".
		final String finalPrice = ((Math.round((price + 0.3) * 100.0d)) / 100.0d)
				+ "";
		String message = getString(R.string.confirmation_msg1) + " " + price
				+ " " + getString(R.string.confirmation_msg2) + " " + mNrH
				+ " " + getString(R.string.confirmation_msg3) + " "
				+ finalPrice + " " + getString(R.string.aed_text);
		b.setMessage(message);
		b.setPositiveButton(R.string.send_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						History history = new History();
						history.setZone(mZoneSelected);
						history.setVehicle(mVehicleSelected);
						history.setDuration(mNrH);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"MM/dd/yyyy HH:mm");
						Calendar c = Calendar.getInstance();
						String date = dateFormat.format(c.getTime());
						history.setDate(date);
						// The History row stores price plus 0.3 as a float, without the rounding
						// applied to the shown total.
						history.setPrice(Utils.getTicketPrice(
								mZoneSelected.getZoneCode(), mNrH) + 0.3f);
						mManager.createHistory(history);
						// Set just before the location request so the callback saves the fix
						// against mZoneRequested instead of changing the selection.
						mIsForSendRequest = true;
						// A separate copy of the zone keeps the saved position tied to this ticket
						// even if the user picks another zone before the fix arrives.
						mZoneRequested = mZoneSelected;
						if (ParkingSharedPreferences.getInstance(
								getActivity()).getGpsPermission()) {
							mLocation.getLocation(getActivity(),
									locationResult);
						}
						// Analytics parameters reuse the same total string and formatted time as
						// the message and History row.
						HashMap<String, String> flurryParameters = new HashMap<String, String>();
						flurryParameters.put(Const.KEY_VEHICLE,
								mVehicleSelected.getName());
						flurryParameters.put(Const.KEY_ZONE,
								mZoneSelected.getZoneCode());
						flurryParameters.put(Const.KEY_DURATION, mNrH + "");
						flurryParameters.put(Const.KEY_PRICE, finalPrice);
						flurryParameters.put(Const.KEY_TIME, date);
						flurryParameters.put(Const.KEY_CARNUMBER,
								mVehicleSelected.getLicenseNumber());
						FlurryAgent.logEvent(Const.NEW_PARKING_EVENT, flurryParameters);
						SmsManager smsmanager = SmsManager.getDefault();
						// The SMS body is the sms_to_park template filled with license number,
						// zone code and hours, sent to the service number with no delivery
						// callbacks.
						String body = String.format(
								getString(R.string.sms_to_park),
								mVehicleSelected.getLicenseNumber(),
								mZoneSelected.getZoneCode(), mNrH);
						smsmanager.sendTextMessage(Const.NUMBER_OF_SERVICE,
								null, body, null, null);
						// Vehicle id and zone code are saved so the extend option can rebuild the
						// ticket later from stored values.
						ParkingSharedPreferences.getInstance(getActivity())
								.setParkedVehicleId(mVehicleSelected.getId());
						ParkingSharedPreferences.getInstance(getActivity())
								.setParkedZone(mZoneSelected.getZoneCode());
						ParkingSharedPreferences.getInstance(getActivity())
								.increaseNrTicketsBought();
						// The count is read after incrementing, so the rate prompt appears once,
						// when the third ticket is bought.
						if (ParkingSharedPreferences.getInstance(getActivity())
								.getNrTicketsBought() == 3) {
							new AlertDialog.Builder(getActivity())
									.setMessage(R.string.rate_app_text)
									.setPositiveButton(
											R.string.ok_text,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Uri uri = Uri
															.parse("market://details?id=com.fenlalor.DubaiMParking");
													Intent marketintent = new Intent(
															Intent.ACTION_VIEW,
															uri);
													startActivity(marketintent);
												}
											})
									.setNegativeButton(
											R.string.no_text,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					}
				});
		b.setNegativeButton(R.string.cancel_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		b.create().show();
	}

	/**
	 * Called by EventBus when an SmsEvent is posted and directly from onResume inside the offer
	 * window; it needs the view to exist, as getView() is used right away.
	 */
	public void onEvent(SmsEvent event) {
		final LinearLayout extend = (LinearLayout) getView().findViewById(
				R.id.extend_layout);
		extend.setVisibility(View.VISIBLE);
		Button sendExtend = (Button) getView().findViewById(R.id.extend_btn);
		sendExtend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.extend_msg_confirmation);
				builder.setNegativeButton(R.string.no_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(R.string.yes_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The extension is always one hour at a fixed price of 2.3, for
								// the vehicle and zone saved by the last ticket purchase.
								History history = new History();
								Vehicle v = mManager
										.getVehicleById(ParkingSharedPreferences
												.getInstance(getActivity())
												.getParkedVehicleId());
								history.setVehicle(v);
								Zone z = mManager
										.getZoneByCode(ParkingSharedPreferences
												.getInstance(getActivity())
												.getParkedZone());
								history.setZone(z);
								history.setDuration(1);
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"MM/dd/yyyy HH:mm");
								Calendar c = Calendar.getInstance();
								String date = dateFormat.format(c.getTime());
								history.setDate(date);
								history.setPrice(2.3f);
								mManager.createHistory(history);
								// As for a new ticket, the next location fix is stored as the
								// extended zone's position.
								mIsForSendRequest = true;
								mZoneRequested = z;
								if (ParkingSharedPreferences.getInstance(
										getActivity()).getGpsPermission()) {
									mLocation.getLocation(getActivity(),
											locationResult);
								}
								SmsManager smsmanager = SmsManager
										.getDefault();
								// The hours are passed as the string "1", unlike the int mNrH used
								// for a new ticket.
								String body = String.format(
										getString(R.string.sms_to_park),
										v.getLicenseNumber(),
										z.getZoneCode(), "1");
								smsmanager.sendTextMessage(
										Const.NUMBER_OF_SERVICE, null, body,
										null, null);
								extend.setVisibility(View.GONE);
								// Storing zero as the SMS time makes the timestamp check in
								// onResume fail, so the extend panel is not reopened by later
								// resumes.
								ParkingSharedPreferences
										.getInstance(getActivity())
										.setSmsTimeStamp(0L);
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	/**
	 * Fills the form from a past ticket: hours update the buttons at once, while vehicle and zone
	 * are only stored and their labels are written in onResume.
	 */
	public void setParkingFieldFromHistory(History history) {
		mNrH = history.getDuration();
		setPressedButton();
		setVehicleLN(history.getVehicle());
		setZone(history.getZone());
	}

	/**
	 * Stores the vehicle here and on the application core, where onResume reads it back.
	 */
	public void setVehicleLN(Vehicle vehicle) {
		mVehicleSelected = vehicle;
		getApplicationCore().setVehicleChecked(vehicle);
	}

	/**
	 * Stores the zone here and on the application core; the button label and zone text are
	 * refreshed from the core in onResume.
	 */
	public void setZone(Zone zone) {
		mZoneSelected = zone;
		getApplicationCore().setZoneChecked(zone);
	}

}
