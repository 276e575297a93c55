/*
 * Hands one location to a LocationDataUpdate callback. initialize must run first because it sets
 * locationManager: it takes the last cached GPS fix, or the cached network fix if GPS has none,
 * and passes it to the callback with the manager and this listener. If this instance is then
 * registered for updates, onLocationChanged forwards the next fix the same way and unregisters
 * itself, so no later fixes arrive.
 */
package com.quadalia.fightback.LocationUtils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * When service is broadcast to get single location of the user this
 * class is used.
 */
public class InstantLocationUtil implements LocationListener {
	
	private Context mContext;
	private LocationDataUpdate mLocationDataUpdate;
	private LocationManager locationManager;
	private LocationListener locationListener;
	public InstantLocationUtil(Context context,LocationDataUpdate dataUpdate){
		mContext=context;
		mLocationDataUpdate=dataUpdate;
	}
	
	/**
	 * To initialize the info receiver
	 */
	public void initialize(){
		locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // GPS is tried first and the network provider only when GPS has no cached fix.
        Location location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location == null){
			location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		// The location is null when neither provider has a cached fix, so the callback must handle
		// null.
		mLocationDataUpdate.locationDataUpdate(location,locationManager, this);
		
	}

    @Override
    public void onLocationChanged(Location location) {
        mLocationDataUpdate.locationDataUpdate(location,locationManager, this);
        // Unregistering after forwarding makes this a single-shot listener.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    
    
    /**
     * The implementer receives the fix, which may be null, along with the manager and listener, so
     * it can register this listener for fresh updates.
     */
    public interface LocationDataUpdate{
    	
    	/**
    	 * To receive location update.
    	 * @param location Location instance
    	 * @param locationManager LocationManagerInstance
    	 * @param locationListener LocationListener instance
    	 */
    	public void locationDataUpdate(Location location,LocationManager locationManager,LocationListener locationListener);
    }

}
