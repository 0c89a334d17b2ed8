/*
 * Lists vehicles by license number and name, with one row, chosen by index, shown in blue. Each
 * time that row is bound, its view and vehicle are passed to the listener's setLastChecked, so the
 * caller learns of the selected row whenever it is redrawn, not only when tapped.
 */
package com.fenlalor.DubaiMParking.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehiclesAdapter extends BaseAdapter {
    private List<Vehicle> mVehicles;

    /**
     * Defaults to 0, so the first row is highlighted until setVehicleIndexSelected is called; an
     * index outside the list highlights no row.
     */
    private int mIndexVehicleSelected;

    public static interface ActionListener {
        public void setLastChecked(View view, Vehicle vehicle);
    }

    private ActionListener mListener;

    public void setActionListener(ActionListener l) {
        mListener = l;
    }

    public VehiclesAdapter(Context context) {

        mVehicles = new ArrayList<Vehicle>();

    }

    /**
     * Keeps the given list itself, so later changes to it show up here.
     */
    public VehiclesAdapter(List<Vehicle> vehicles, Context context) {
        mVehicles = vehicles;
    }

    public void setVehicles(List<Vehicle> mVehicles) {
        this.mVehicles = mVehicles;
    }

    public List<Vehicle> getVehicles() {
        return mVehicles;
    }

    @Override
    public int getCount() {
        return mVehicles.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return mVehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the vehicle's own id; the size check gives 0 for an empty list.
        return mVehicles.size() == 0 ? 0 : mVehicles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vehicle_row, null);
        }

        final Vehicle v = getItem(position);

        TextView licenseNumber = (TextView) convertView
                .findViewById(R.id.vehicle_sn);

        licenseNumber.setText(v.getLicenseNumber());

        TextView vehicleName = (TextView) convertView
                .findViewById(R.id.vehicle_name);

        vehicleName.setText(v.getName());

        // The listener must be set before the selected row is bound.
        if (position == mIndexVehicleSelected) {
            convertView.setBackgroundColor(Color.argb(255, 0, 191, 255));
            mListener.setLastChecked(convertView, v);
        } else if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.LTGRAY);
        } else
            convertView.setBackgroundColor(Color.argb(255, 163, 163, 163));

        return convertView;
    }

    /**
     * The new highlight appears only when rows are next bound.
     */
    public void setVehicleIndexSelected(int index) {
        mIndexVehicleSelected = index;
    }

}
