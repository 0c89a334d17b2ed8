package com.fenlalor.DubaiMParking.databases;

import android.content.Context;
import android.location.Location;

import com.fenlalor.DubaiMParking.R;
import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.model.Zone;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each method catches SQLException, prints it, and returns 0 or null instead of throwing, so
 * callers must check for those values.
 */
public class DatabaseManager {

    private Context mContext;
    private DatabaseHelper mHelper = null;

    //declare mHelper, which will be used in methods below to get its Dao Object
    public DatabaseManager(Context context) {
        mHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }

    //create record in zone table with right zones and other will be user defined zones
    public void createIfNotExistZones() {
        try {

            // Predefined zones are seeded only while the zone table is empty, so they are inserted
            // once.
            if (mHelper.getZoneDao().queryForAll().size() == 0) {
                try {
                    // All the inserts run as one batch instead of as separate writes.
                    mHelper.getZoneDao().callBatchTasks(new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {

                            String[] zones = mContext.getResources()
                                    .getStringArray(R.array.zones_array);
                            //iterates through out zones in string array and insert new row with given zone
                            //in zone table
                            for (int i = 0; i < zones.length; i++) {
                                String zone = zones[i];
                                Zone z = new Zone();
                                z.setZoneCode(zone);
                                // Mode 0 marks a zone loaded from resources, and createZone uses
                                // mode 1 for zones the user defines.
                                z.setMode(0);
                                mHelper.getZoneDao().create(z);
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //user defined zone
    public int createZone(String zoneCode, String description) {
        Zone z = new Zone();
        z.setZoneCode(zoneCode);
        z.setDescription(description);
        z.setMode(1);
        int changed = 0;
        try {
            // This is the number of rows inserted: 1 on success, or 0 if the insert failed.
            changed = mHelper.getZoneDao().create(z);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return changed;
    }

    //gets all available zones and their details from the database in a list
    public List<Zone> getAllZones() {
        List<Zone> zones = null;
        try {
            zones = mHelper.getZoneDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return zones;
    }

    //gets zone details by given id from database
    public Zone getZoneById(int id) {
        Zone z = null;
        try {
            z = mHelper.getZoneDao().queryForId(id);
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return z;
    }

    //get zone details by user defined code from database
    public Zone getZoneByCode(String code) {
        Zone z = null;
        try {
            // When several rows share a code, the first one returned is used.
            List<Zone> list = mHelper.getZoneDao().queryForEq(Zone.ZONE_CODE_COLUMN, code);
            //list is empty because there is no such entry in db
            z = (list.size() == 0) ? null : list.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return z;
    }

    //update description of the zone with given id
    public int updateZoneDescription(int id, String newName) {
        int c = 0;
        try {
            // The id must belong to an existing zone; only SQLException is caught here.
            Zone z = mHelper.getZoneDao().queryForId(id);
            z.setDescription(newName);
            c = mHelper.getZoneDao().update(z);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return c;
    }

    //average the stored zone latitude and longitude with the given lat,lon values
    public int updateZoneLocation(int id, double lat, double lon) {
        int updated = 0;
        try {
            Zone z = mHelper.getZoneDao().queryForId(id);
            int count = z.getCount();
            double oldLat = z.getLat();
            double oldLon = z.getLon();
            // This keeps a running mean. With count 2, oldLat 25.0 and lat 25.3, the result is
            // (50.0 + 25.3) / 3 = 25.1. After a reset the count is 0, so the first fix is stored
            // as given.
            double newLat = (oldLat * count + lat) / (count + 1);
            double newLon = (oldLon * count + lon) / (count + 1);
            z.setLat(newLat);
            z.setLon(newLon);
            z.setCount(count + 1);
            updated = mHelper.getZoneDao().update(z);
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return updated;
    }

    //delete zone from zone table with given int id and all rows in history table with given zone id.
    public int deleteZoneWithId(int id) {
        int c = 0;
        try {
            Zone z = mHelper.getZoneDao().queryForId(id);
            // History rows for this zone are removed before the zone itself, so none are left
            // pointing at a deleted zone.
            List<History> list = mHelper.getHistoryDao().queryForEq(History.ZONE_COLUMN, z);
            if (list.size() > 0)
                mHelper.getHistoryDao().delete(list);
            c = mHelper.getZoneDao().deleteById(id);
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return c;
    }

    //find the nearest zone within 50 metters of the given lat/long location
    public Zone getNearestZone(double lat, double lon) {
        // The radius starts at 50 metres and shrinks to each closer match. The result is the
        // nearest zone within 50 m, or null if there is none.
        float radius = 50;
        Zone nearestZone = null;

        List<Zone> allZones = getAllZones();
        for (Zone zone : allZones) {
            // Zones with a latitude of 0 or below are skipped; clearGpsLocations sets latitude to
            // 0.
            if (zone.getLat() > 0)//if this zone might be suitable
            {
                //calculate metters between this 2 points;
                float[] result = new float[3];
                // result[0] receives the distance in metres.
                Location.distanceBetween(lat, lon, zone.getLat(), zone.getLon(), result);

                if (radius > result[0]) {
                    radius = result[0];
                    nearestZone = zone;
                }

            }

        }
        return nearestZone;
    }

    //reset the stored gps location of every zone
    public void clearGpsLocations() {
        try {
            mHelper.getZoneDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Zone> zones = getAllZones();
                    for (Zone zone : zones) {
                        zone.setLat(0);
                        zone.setLon(0);
                        // The count is reset as well, so the next updateZoneLocation starts a
                        // fresh average instead of blending with the cleared 0,0.
                        zone.setCount(0);
                        mHelper.getZoneDao().update(zone);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //vehicles database methods (record CRUD operations)

    public int createVehicle(String license, String name) {
        Vehicle v = new Vehicle();
        v.setLicenseNumber(license);
        v.setName(name);
        int c = 0;
        try {
            c = mHelper.getVehicleDao().create(v);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return c;
    }

    public int deleteVehicle(int id) {
        int c = 0;
        try {
            Vehicle v = mHelper.getVehicleDao().queryForId(id);
            // History rows for this vehicle are removed before the vehicle, as in
            // deleteZoneWithId.
            List<History> list = mHelper.getHistoryDao().queryForEq(History.VEHICLE_COLUMN, v);
            if (list.size() > 0)
                mHelper.getHistoryDao().delete(list);
            c = mHelper.getVehicleDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return c;

    }

    public int updateVehicle(int id, String license, String name) {
        int c = 0;
        try {
            // The id must belong to an existing vehicle; only SQLException is caught here.
            Vehicle v = mHelper.getVehicleDao().queryForId(id);
            v.setLicenseNumber(license);
            v.setName(name);
            c = mHelper.getVehicleDao().update(v);
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return c;
    }

    public List<Vehicle> getAllVehicles() {
        List<Vehicle> vehicles = null;
        try {
            vehicles = mHelper.getVehicleDao().queryForAll();
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return vehicles;

    }

    public Vehicle getVehicleByLn(String licenseNumber) {
        Vehicle v = null;
        try {
            // When several rows match, the first one is returned.
            List<Vehicle> list = mHelper.getVehicleDao().queryForEq(Vehicle.LN_COLUMN, licenseNumber);
            v = (list.size() == 0) ? null : list.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return v;

    }

    public Vehicle getVehicleById(int id) {
        Vehicle v = null;
        try {
            v = mHelper.getVehicleDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return v;

    }

    //History database methods ,(record CRUD operations)
    public int createHistory(History history) {
        int c = 0;
        try {
            c = mHelper.getHistoryDao().create(history);
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return c;

    }

    public List<History> getAllHistories() {
        List<History> histories = null;
        try {
            histories = mHelper.getHistoryDao().queryForAll();
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return histories;

    }

    public int deleteHistoryById(int id) {
        int c = 0;
        try {
            c = mHelper.getHistoryDao().deleteById(id);
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return c;

    }

    public int deleteAllHistory() {
        int c = 0;
        List<History> histories = getAllHistories();
        try {
            // This deletes exactly the rows getAllHistories returned and gives back how many were
            // removed.
            c = mHelper.getHistoryDao().delete(histories);
        } catch (SQLException e) {

            e.printStackTrace();
        }

        return c;

    }

}
