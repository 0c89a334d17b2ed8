/*
 * Shows stored parking-fee history in a list, filtered to all entries, the last month or the last
 * seven days, with the summed price in a total label. The three buttons and onResume each call one
 * of three show methods. Each show method records the filter in mChoice, highlights its button,
 * reads every entry from DatabaseManager, filters by parsed date, sums the prices and hands the
 * list to the shared adapter. The adapter reports back through removeHistory and goOnParkingTab.
 * The show methods use mManager and getView(), so they only work after onCreateView, which
 * onResume guarantees.
 */
package com.fenlalor.DubaiMParking.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.adapters.HistoryAdapter;
import com.fenlalor.DubaiMParking.custom.MParkingFragment;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.model.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends MParkingFragment implements View.OnClickListener, HistoryAdapter.ActionListener {

    private static final String TAG = "HistoryFragment";

    private DatabaseManager mManager;

    private HistoryAdapter mAdapter;
    private ListView mHistoryList;
    private Button mAllHistory, mMonthHistory, mWeekHistory;
    /**
     * Survives view recreation because it is a field, so onResume reopens the last chosen filter;
     * the default of 2 makes the weekly view appear first.
     */
    private int mChoice = 2; // 0 -> All history, 1 -> Month ago, 2 -> Week ago.

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Created once per fragment instance and reattached to each new ListView in onCreateView,
        // so its listener and data outlive a destroyed view.
        mAdapter = new HistoryAdapter(getActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // A new manager is built each time the view is inflated, and every show method reads
        // through it.
        mManager = new DatabaseManager(this.getActivity());

        View view = inflater.inflate(R.layout.history_view, container, false);

        // history list
        mHistoryList = (ListView) view.findViewById(R.id.history_list_view);
        mHistoryList.setAdapter(mAdapter);

        // all histories button
        mAllHistory = (Button) view.findViewById(R.id.all_history);
        mAllHistory.setOnClickListener(this);
        // monthly histories button
        mMonthHistory = (Button) view.findViewById(R.id.month_history);
        mMonthHistory.setOnClickListener(this);
        // weekly histories button
        mWeekHistory = (Button) view.findViewById(R.id.week_history);
        mWeekHistory.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.DeleteMenu:
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.clear_history_confirmation);
            builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // clear the parking fees history and adapter list.
                    mManager.deleteAllHistory();
                    // An empty list is set directly instead of re-querying, since the table was
                    // just cleared; the total label is then reset by hand because no show method
                    // runs.
                    mAdapter.setHistories(new ArrayList<History>());
                    mAdapter.notifyDataSetChanged();
                    // reset the cost
                    ((TextView) getView().findViewById(R.id.total_costs)).setText(" 0.0 ");
                    // close the dialog.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            break;
        default:
            break;
        }
        // Falls through to the superclass result for every item, including the handled delete
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // init action listener
        mAdapter.setActionListener(this);

        // Reloads from the database on every resume, so entries added while the fragment was
        // hidden appear under the current filter.
        switch (mChoice) {
        case 0:
            showAllHistory();
            break;
        case 1:
            showMonthHistory();
            break;
        case 2:
            showWeekHistory();
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.all_history:
            showAllHistory();
            break;
        case R.id.month_history:
            showMonthHistory();
            break;
        case R.id.week_history:
            showWeekHistory();
            break;
        default:
            break;
        }
    }

    /**
     * Show all parking fees histories on the adapter list.
     */
    private void showAllHistory() {
        mChoice = 0;
        setSelectedButton();
        List<History> histories = mManager.getAllHistories();
        // show all parking fees histories in list view.
        mAdapter.setHistories(histories);
        mAdapter.notifyDataSetChanged();
        // Calculate the sum of all parking fees histories.
        float total = 0;
        for (History h : histories)
            total += h.getPrice();
        // Math.round on a double gives a long, and dividing by 100.0 keeps two decimals: a total
        // of 7.456 becomes 745.6, rounds to 746 and prints as 7.46, while a whole total of 10
        // prints as 10.0.
        String priceString = "" + (Math.round(total * 100.0) / 100.0);
        TextView totalCost = (TextView) getView().findViewById(R.id.total_costs);
        totalCost.setText(" " + priceString + " ");
    }

    /**
     * Show monthly parking fees histories on the adapter list.
     */
    private void showMonthHistory() {
        mChoice = 1;
        setSelectedButton();
        List<History> histories = mManager.getAllHistories();
        List<History> monthHistoryList = new ArrayList<History>();
        Calendar now = Calendar.getInstance();
        // go to the month before.
        now.add(Calendar.MONTH, -1);
        Date monthAgo = now.getTime();
        // Stored date strings must match this pattern in the default locale; an entry that fails
        // to parse is logged and skipped, so it is neither listed nor counted in the total.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date date;
        float total = 0;
        for (History h : histories)
            try {
                date = format.parse(h.getDate());
                // after() is strict, so an entry stamped exactly at the cutoff minute is left out,
                // while entries dated later than now are still included.
                if (date.after(monthAgo)) {
                    monthHistoryList.add(h);
                    total += h.getPrice(); // calculate the sum of all price of the histories.
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        // show the total amount of parking fees.
        String priceString = "" + (Math.round(total * 100.0) / 100.0);
        TextView totalCost = (TextView) getView().findViewById(R.id.total_costs);
        totalCost.setText(" " + priceString + " ");

        mAdapter.setHistories(monthHistoryList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Show weekly parking fees histories on the adapter list.
     */
    private void showWeekHistory() {
        mChoice = 2;
        setSelectedButton();
        List<History> histories = mManager.getAllHistories();
        List<History> weekHistoryList = new ArrayList<History>();
        Calendar now = Calendar.getInstance();
        // go back one day 7 times.
        for (int i = 0; i < 7; i++) {
            // go to the day before.
            now.add(Calendar.DAY_OF_MONTH, -1);
        }
        Date weekAgo = now.getTime();

        float total = 0;

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date date;
        for (History h : histories)
            try {
                date = format.parse(h.getDate());
                if (date.after(weekAgo)) {
                    weekHistoryList.add(h);
                    total += h.getPrice();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        String priceString = "" + (Math.round(total * 100.0) / 100.0);
        TextView totalCost = (TextView) getView().findViewById(R.id.total_costs);
        totalCost.setText(" " + priceString + " ");

        mAdapter.setHistories(weekHistoryList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Set selected one of histories list button.
     */
    private void setSelectedButton() {
        // All three are cleared first so exactly one button stays selected; a mChoice outside 0 to
        // 2 would leave none selected.
        mAllHistory.setSelected(false);
        mMonthHistory.setSelected(false);
        mWeekHistory.setSelected(false);
        switch (mChoice) {
        case 0:
            mAllHistory.setSelected(true);
            break;
        case 1:
            mMonthHistory.setSelected(true);
            break;
        case 2:
            mWeekHistory.setSelected(true);
            break;
        }
    }

    /**
     * Update the total price textView after a parking fees history was removed.
     * 
     * @param histories
     *            all parking fees histories list.
     */
    @Override
    public void removeHistory(List<History> histories) {
        // calculate the new sum amount of all histories.
        float total = 0;
        // Recomputes the total from the list the adapter passes in, using the same two-decimal
        // rounding as the show methods; e.g. prices 2.5 and 4.25 give 6.75.
        for (History h : histories) {
            total += h.getPrice(); // get the price of a history.
        }
        String priceString = "" + (Math.round(total * 100.0) / 100.0); // get the price string of the total.
        TextView totalCost = (TextView) getView().findViewById(R.id.total_costs);
        totalCost.setText(" " + priceString + " ");

        // refresh the list
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Go to parking tab when a history is selected one.
     */
    @Override
    public void goOnParkingTab(final History h) {
        // On confirmation the entry's vehicle and zone are stored in the application core before
        // the hosting activity is finished, so whatever screen lies beneath it can read those
        // choices when it returns.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.select_history_confirmation);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Checked previous vehicle and zone.
                getApplicationCore().setVehicleChecked(h.getVehicle());
                getApplicationCore().setZoneChecked(h.getZone());
                // close the dialog.
                dialog.dismiss();
                // go to parking tab
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public interface ActionListener {
        public void setParkingTab();
    }
}
