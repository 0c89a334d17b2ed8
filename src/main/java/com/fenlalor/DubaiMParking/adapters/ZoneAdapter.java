/*
 * Lists zones sorted by zone code, showing the code and either the description or placeholder
 * text. The row at the selected index is shown in blue and reported to the listener each time it
 * is bound, in the same way as VehiclesAdapter.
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
import com.fenlalor.DubaiMParking.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZoneAdapter extends BaseAdapter {

    /**
     * Defaults to 0, so the first zone after sorting is highlighted until setZoneSelected is
     * called.
     */
    private int mZoneSelected;

    public static interface ActionListener {
        public void setLastChecked(View view, Zone zone);
    }

    private ActionListener mListener;

    public void setActionListener(ActionListener l) {
        mListener = l;
    }

    public ZoneAdapter() {
        mZones = new ArrayList<Zone>();
    }

    public ZoneAdapter(List<Zone> zones) {
        mZones = zones;
        // The list is sorted in place by String.compareTo, which compares text rather than
        // numbers: "A10" comes before "A2" because '1' is less than '2'.
        Collections.sort(mZones, new Comparator<Zone>() {
            @Override
            public int compare(Zone lhs, Zone rhs) {
                return lhs.getZoneCode().compareTo(rhs.getZoneCode());
            }
        });
    }

    private List<Zone> mZones;

    @Override
    public int getCount() {
        return mZones.size();
    }

    @Override
    public Zone getItem(int position) {
        return mZones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the zone's own id as the row id.
        return mZones.get(position).getId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.zone_raw, null);
        }

        final Zone z = getItem(position);

        TextView zoneCode = (TextView) convertView.findViewById(R.id.zone_serie);
        zoneCode.setText(z.getZoneCode());

        TextView description = (TextView) convertView.findViewById(R.id.zone_description);

        // A null or empty description shows the no-description text in gray, lighter on even rows.
        // The text colour is set in both branches because a recycled view would otherwise keep the
        // previous row's colour.
        if (z.getDescription() == null
                || z.getDescription().equals("")) {
            if (position % 2 == 0) {
                description.setTextColor(Color.GRAY);
            } else
                description.setTextColor(Color.DKGRAY);
            description.setTextSize(15);
            description.setText(R.string.no_desc_text);
        } else {
            description.setTextColor(Color.BLACK);
            description.setTextSize(15);
            description.setText(z.getDescription());
        }

        // The listener must be set before the selected row is bound.
        if (position == mZoneSelected) {
            convertView.setBackgroundColor(Color.argb(255, 0, 191, 255));
            mListener.setLastChecked(convertView, z);
        } else if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.LTGRAY);
        } else
            convertView.setBackgroundColor(Color.argb(255, 163, 163, 163));

        return convertView;
    }

    /**
     * Applies the same sort by code as the constructor, which also reorders the caller's list.
     */
    public void setZones(List<Zone> zones) {
        mZones = zones;
        Collections.sort(mZones, new Comparator<Zone>() {

            @Override
            public int compare(Zone lhs, Zone rhs) {
                return lhs.getZoneCode().compareTo(rhs.getZoneCode());
            }
        });
    }

    /**
     * The new highlight appears only when rows are next bound.
     */
    public void setZoneSelected(int index) {
        mZoneSelected = index;
    }

}
