/*
 * Lists saved parking history, sorted by HistoryComparator, one row per entry showing zone code,
 * license number, start date, duration and price. Tapping a row passes that History to the
 * listener's goOnParkingTab. The delete icon asks for confirmation, then removes the entry from
 * the list and the database and hands the shortened list to removeHistory. setActionListener has
 * to be called before any row is tapped, because the listener is used without a null check.
 */
package com.fenlalor.DubaiMParking.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.databases.DatabaseManager;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.utils.HistoryComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context mContext;

    private DatabaseManager mManager;

    /**
     * Starts empty, so getCount returns 0 until setHistories is called.
     */
    private List<History> mHistoryList = new ArrayList<History>();

    private ActionListener mListener;

    public static interface ActionListener {
        public void goOnParkingTab(History h);

        public void removeHistory(List<History> l);
    }

    public void setActionListener(ActionListener l) {
        mListener = l;
    }

    /**
     * The context is kept for building the confirmation dialog and reading the currency string.
     */
    public HistoryAdapter(Context context) {
        mManager = new DatabaseManager(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public History getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.history_row, null);
        }

        // Both click handlers are set again on every bind, so a recycled row always acts on the
        // History it currently shows.
        final History h = getItem(position);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.goOnParkingTab(h);
            }
        });

        TextView zoneName = (TextView) convertView
                .findViewById(R.id.zone_name);
        zoneName.setText(h.getZone().getZoneCode());

        TextView vehicleSn = (TextView) convertView
                .findViewById(R.id.vehicle_sn);
        vehicleSn.setText(h.getVehicle().getLicenseNumber());

        TextView date = (TextView) convertView.findViewById(R.id.start_time);
        date.setText(h.getDate());

        TextView parkDuration = (TextView) convertView
                .findViewById(R.id.park_duration);
        // Joining with "" turns the duration into text, so the CharSequence form of setText is
        // used.
        parkDuration.setText("" + h.getDuration());

        TextView price = (TextView) convertView.findViewById(R.id.price_aed);
        // A price of 12 shows as "12 " followed by the aed_text string.
        price.setText(h.getPrice() + " " + mContext.getString(R.string.aed_text));

        ImageView delete = (ImageView) convertView
                .findViewById(R.id.delete_this_history);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.delete_history);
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
                                // The entry leaves the in-memory list before its database row is
                                // deleted by id, so the listener receives a list that no longer
                                // contains it.
                                mHistoryList.remove(h);
                                mManager.deleteHistoryById(h.getId());
                                mListener.removeHistory(mHistoryList);
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        // Even rows are light gray and odd rows a darker gray (163, 163, 163).
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.LTGRAY);
        } else
            convertView.setBackgroundColor(Color.argb(255, 163, 163, 163));

        return convertView;
    }

    /**
     * Keeps the caller's list and sorts it in place, so the caller's list is reordered too, and
     * later deletes also shrink it.
     */
    public void setHistories(List<History> l) {
        mHistoryList = l;
        sortHistory();
    }

    private void sortHistory() {
        Collections.sort(mHistoryList, new HistoryComparator());
    }

}
