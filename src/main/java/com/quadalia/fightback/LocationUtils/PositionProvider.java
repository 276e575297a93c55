/*
 * Runs the SMS side of an SOS. The constructor resets the shared flags, reads the user id and the
 * "LC" preference, and posts backgroundLocRunnable to a Handler. That runnable requests location
 * updates and starts a Timer that fires at once and then every 180 s. The first tick sends one SMS
 * with the current and last known fixes. The second tick cancels the task and stops updates. On
 * every tick with a network, the PollService is started if it is not already running and the user
 * is logged in. The static flags cancelSmsSending and isSMSSosSending are shared with other
 * classes; TrackLocationListener sets cancelSmsSending to end the SMS loop early.
 */
package com.quadalia.fightback.LocationUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.constants.SosFlags;
import com.quadalia.fightback.service.PollService;

import java.util.Timer;
import java.util.TimerTask;

public class PositionProvider {

    private LocationManager locationManager;
  
    private Location current_location = null;
    private Location last_known_location = null;
    private Context mContext;
    private int sendSmsCount = 0;
    /**
     * The Timer period is 180 * 1000 = 180000 ms, which is three minutes between ticks.
     */
    private long time_interval=180 *1000;// time in millisecond
    /**
     * This is static so other classes can set it. When it is true, the next tick takes the stop
     * branch instead of sending.
     */
    public static boolean cancelSmsSending=false;
    private String userid;
    private String lcNumber="";
    private Handler handler;

    public static boolean isSMSSosSending=false;
    
    public PositionProvider(Context context) {
    	cancelSmsSending=false;
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        userid=UtilityClass.getUserId(context);
        isSMSSosSending=true;
        lcNumber=getLCPref(context);
        handler = new Handler();
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one. Otherwise Android throws.
        handler.post(backgroundLocRunnable);
    }
    
    public void startLocationUpdate() { 	 
    	Log.e("MITRA","startLocationUpdate");
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // With enabledOnly true, this returns null when no matching provider is enabled. In that
        // case no updates are requested and last_known_location stays null.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Log.e("MITRA"," bestProvider " +bestProvider);
        
        if (bestProvider != null && !(bestProvider==null || bestProvider.equalsIgnoreCase("null"))) {
            // The arguments are minTime 10 ms and minDistance 1000 m, so a new fix is delivered
            // only after the device moves at least 1000 m.
            locationManager.requestLocationUpdates(bestProvider, 10, 1000, locationListener);
            last_known_location= UtilityClass.getCurrentLocation(mContext);
        }
    }

    /**
     * to stop the location updating
     */
    public void stopLocationUpdate(){

    	Log.e("MITRA","stopLocationUpdate");
    	// Both shared flags are cleared here, so isSendingSms reports false afterwards.
    	cancelSmsSending=false;
    	isSMSSosSending=false;
          locationManager.removeUpdates(locationListener);

      	Log.e("Power Button Click tag","Positionprovider , stopLocationUpdate"+isSMSSosSending);
    }



    /**
     * The listener only stores the newest fix. The timer thread reads it when it sends the SMS.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            current_location = location;
            Log.i("MITRA", "PositionProvider onLocationChanged");
            
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * This is null until the first update arrives, and it can still be null at the first tick,
     * which runs immediately.
     */
    public Location getCurrentLocation() {
        return current_location;
    }
    public Location getLastKnownLocation(){
        return last_known_location;
    }
    public boolean isSendingSms(){
    	return isSMSSosSending;
    }
    
    public String getLCPref(Context context){
      	// The "LC" value defaults to an empty string when it has never been stored.
      	SharedPreferences settings = context.getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE); 
      	return  settings.getString("LC", "");
     }
    private Runnable backgroundLocRunnable=new Runnable(){
    	@Override
    	public void run(){
    		startLocationUpdate();
    			SosSmsTimerTask smsScheduler = new SosSmsTimerTask();
    	        Timer myTimer = new Timer();
    	        // With delay 0 and period 180000 ms, the first run happens right away on the
    	        // Timer's own thread rather than the Handler's thread.
    	        myTimer.schedule(smsScheduler,0,time_interval);
    	}
    };

    class SosSmsTimerTask extends TimerTask {

        @Override
        public void run() {
        	Log.w("MITRA", "SosSmsTimerTask");
            int network_check = UtilityClass.checkNetwork(mContext);
            // Worked ticks: at 0 s the count is 0, so the SMS is sent and the count becomes 1. At
            // 180 s the count is 1, so the task cancels itself and stops updates. A true
            // cancelSmsSending jumps straight to the stop branch.
            if ((sendSmsCount <= 0) && !cancelSmsSending) {
            	Log.w("MITRA", "sendSmsCount if ");
                UtilityClass.sendSMSMessage(mContext,getCurrentLocation(),getLastKnownLocation(),sendSmsCount, userid, lcNumber);
                sendSmsCount = sendSmsCount + 1;
                Log.e("Power Button Click tag","PositionProvider SosSmsTimerTask"+sendSmsCount);
            } else {
            	Log.w("MITRA", "sendSmsCount else ");
                cancel();
                Log.e("Power Button Click tag","PositionProvider SosSmsTimerTasksms sending closed");
                UtilityClass.writeLogsInExternalStorage("PositionProvider SosSmsTimerTasksms sending closed");
                stopLocationUpdate();
            }

            // The network branch runs on every tick, including the one that stops the SMS loop.
            if (network_check != 0) {
       		 Log.w("MITRA", "network_check if ");
                if (!UtilityClass.isPollServiceRunning(mContext)) {
                    if (UtilityClass.isUserLoggedIn(mContext)) {
                        // With alert type SOS and send_sos_alert_first 0, TrackLocationListener
                        // skips its first-alert post and sends location batches instead.
                        SosFlags.getInstance().setAlert_type_raise(Constants.SOS_ALERT_TYPE);
                        SosFlags.getInstance().setSend_sos_alert_first(0);
                        Intent ipollIntent = new Intent(mContext, PollService.class);
                      mContext.startService(ipollIntent);
                        Intent intent = new Intent();
                        intent.setAction("com.quadalia.startPanicalert");
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        }
    }
    
}
