/*
 * Gets one device location from the GPS or network provider within a time limit. getLocation
 * stores the callback, registers a listener with each enabled provider and schedules a 3-second
 * timeout on a new Timer. Whichever listener gets a fix first cancels the timer, hands the fix to
 * the callback and unregisters both listeners; if the timeout fires first, it only unregisters
 * them. The LocationManager, callback, flags and timer are fields shared between calls, so a new
 * call replaces the callback of any pending request.
 */
package com.fenlalor.DubaiMParking.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class GetLocation 
{
	/**
	 * Holds the timeout of the latest request; both listeners and the timeout task cancel it.
	 */
	Timer timerForRemoveGetLocation;
    LocationResult locationResult;
    boolean gps_enabled=false;
    boolean network_enabled=false;
    LocationManager lm;	
    
    public static abstract class LocationResult
    {
        public abstract void gotLocation(Location location);
    }
        
    public boolean getLocation(Context context, LocationResult result)
    {
        locationResult=result;
        // The LocationManager is fetched only on the first call and reused by later calls on the
        // same instance.
        if(lm==null)
        	lm=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        
 	    // A failure here is swallowed and the flag keeps its value from the previous call, which
 	    // is false on the first call.
 	    try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
 	    
 	    try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

        // When neither provider is enabled, the method returns false without registering listeners
        // and without calling the callback.
        if(!gps_enabled && !network_enabled)
        {
			System.out.println("location null");
			return false;
        }
				       
        // A minimum time and distance of 0 ask the provider to report updates as often as it
        // produces them.
        if(gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        if(network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        
        // The previous call's timer is cancelled, so its removal can't end this request early. A
        // new Timer is made on every call, because a cancelled one can't be used again.
        if(timerForRemoveGetLocation!=null)
            timerForRemoveGetLocation.cancel();
        timerForRemoveGetLocation = new Timer();
        // The timeout is 3000 milliseconds from this call.
        timerForRemoveGetLocation.schedule(new RemoveUpdatesAfterTimeout(), 3000);
        return true;
    }

    /**
     * Reports a GPS fix to the stored callback and ends the request.
     */
    LocationListener locationListenerGps = new LocationListener() 
    {
        public void onLocationChanged(Location location) 
        {
            
            // The timer is cancelled before the callback runs, so the timeout task can't run after
            // a fix has been delivered.
            timerForRemoveGetLocation.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            // The network listener is also removed, so a later network fix doesn't call the
            // callback a second time.
            lm.removeUpdates(locationListenerNetwork);
     
        }

        public void onProviderDisabled(String provider) 
        {
        
        }

        public void onProviderEnabled(String provider) 
        {
        
        }

        public void onStatusChanged(String provider, int status, Bundle extras) 
        {
        }
    };

    /**
     * Mirror of the GPS listener: it delivers a network fix and removes both listeners.
     */
    LocationListener locationListenerNetwork = new LocationListener()
    {
        public void onLocationChanged(Location location) 
        {
           
            timerForRemoveGetLocation.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) 
        {
        
        }

        public void onProviderEnabled(String provider) 
        {
		
        }

        public void onStatusChanged(String provider, int status, Bundle extras) 
        {
        }
    };
    
    class GetLastLocation extends TimerTask 
    {
        @Override
        public void run() 
        {
        	 lm.removeUpdates(locationListenerGps);
             lm.removeUpdates(locationListenerNetwork);

             Location net_loc=null, gps_loc=null;
             if(gps_enabled)
                 gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
             if(network_enabled)
                 net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

             if(gps_loc!=null && net_loc!=null)
             {
                 if(gps_loc.getTime()>net_loc.getTime())
                     locationResult.gotLocation(gps_loc);
                 else
                     locationResult.gotLocation(net_loc);
                 return;
             }

             if(gps_loc!=null)
             {
                 locationResult.gotLocation(gps_loc);
                 return;
             }
             if(net_loc!=null)
             {
                 locationResult.gotLocation(net_loc);
                 return;
             }
             locationResult.gotLocation(null);
        }
    }
    
    // Stops listening for location updates once the timeout elapses
    class RemoveUpdatesAfterTimeout extends TimerTask 
    {
        @Override
        public void run() 
        {
        	// This runs on the Timer's thread, not the thread that called getLocation. Cancelling
        	// the Timer ends that thread.
        	timerForRemoveGetLocation.cancel();
        	// Both listeners are removed and the callback is not called, so a request with no fix
        	// within the timeout gets no result.
        	lm.removeUpdates(locationListenerGps);
        	lm.removeUpdates(locationListenerNetwork);
        }
    }
}
