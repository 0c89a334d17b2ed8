/*
 * Opens the app's SQLite database through ORMLite, creating the vehicle, zone and history tables
 * on first open and dropping and recreating all three on a version change, so an upgrade discards
 * every stored row. One shared helper is handed out by getInstance, and each table's Dao is
 * created on its first request and then reused by later callers.
 */
package com.fenlalor.DubaiMParking.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalor.DubaiMParking.model.History;
import com.fenlalor.DubaiMParking.model.Vehicle;
import com.fenlalor.DubaiMParking.model.Zone;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	private final static String DATABASE_NAME = "dubaimparkingv2.db";
	private final static int DATABASE_VERSION = 1;

	private Dao<Vehicle,Integer> mVehicleDao = null;
	private Dao<Zone,Integer> mZoneDao = null;
	private Dao<History,Integer> mHistoryDao = null;
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    private static DatabaseHelper mInstance = null;

    /**
     * The context matters only on the first call; later calls return the cached helper whatever
     * context is passed in.
     */
    public static DatabaseHelper getInstance( Context context){
        if( mInstance == null)
        {
             mInstance = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return mInstance;
    }


	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			//create table vehicle,zone and history
			TableUtils.createTable(connectionSource, Vehicle.class);
			TableUtils.createTable(connectionSource, Zone.class);
			TableUtils.createTable(connectionSource, History.class);
		} catch (SQLException e) {
			// Creation failures are rethrown unchecked because this override cannot declare
			// SQLException, so a failed schema stops the database from opening.
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldV, int newV) {
		try {
			//drop old table and create by the new schema
			TableUtils.dropTable(connectionSource, History.class, true);
			TableUtils.dropTable(connectionSource, Vehicle.class, true);
			TableUtils.dropTable(connectionSource, Zone.class, true);
			
			// Rebuilds the tables from the current model classes, leaving them empty.
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * returns Dao object for Vehicle Table
	 * @return
	 * @throws SQLException
	 */
	public Dao<Vehicle,Integer> getVehicleDao() throws SQLException{
		// The Dao is fetched once and cached in the field, so every caller shares the same
		// instance.
		if( mVehicleDao == null )
		{
			mVehicleDao = getDao(Vehicle.class);
		}
		return mVehicleDao;
	}
	
	
	/**
	 * returns Dao object for Zone table
	 * @return
	 * @throws SQLException
	 */
	public Dao<Zone,Integer> getZoneDao() throws SQLException{
		if( mZoneDao == null){
			mZoneDao = getDao(Zone.class);
		}
		return mZoneDao;
	}
	
	/**
	 * returns Dao object for History table
	 * @return
	 * @throws SQLException
	 */
	public Dao<History,Integer> getHistoryDao() throws SQLException{
		if( mHistoryDao == null){
			mHistoryDao = getDao(History.class);
		}
		
		return mHistoryDao;
	}

}
