/*
 * Tracks fixes for the SOS upload. A non-null fix triggers a "hideText" broadcast on the first
 * call. Fixes are buffered, and each full batch is serialized by FetchData as
 * "lat,lon,seconds,accuracy" entries joined by ';'. The batch is posted only when there is a
 * network and the SosFlags singleton shows alert type SOS with send_sos_alert_first 0. With
 * send_sos_alert_first 1, the PollService constructor instead posts one current-position alert on
 * a new thread. Responses go through checkErrorAndSendNextPacket, where error code 2 ends the SOS:
 * it sets PositionProvider.cancelSmsSending, stops the PollService, releases its lock and
 * broadcasts "closeTicket".
 */
package com.quadalia.fightback.LocationUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.constants.SosFlags;
import com.quadalia.fightback.parser.AlertResponseParser;
import com.quadalia.fightback.pojo.AlertResponse;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.service.AudioRecorder;
import com.quadalia.fightback.service.PollService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Collects fixes into batches of MAX_LOC_TO_SEND, sends each full batch through FetchData, and
 * sends the first SOS alert when the shared flags ask for it.
 */
public class TrackLocationListener implements LocationListener{
    /**
     * The buffer is created on the first non-null fix and replaced by an empty list after each
     * full batch is handed off.
     */
    private ArrayList<Location> locationData;
    /**
     * This flag limits the "hideText" broadcast to one per instance.
     */
    private boolean locationFound=false;
    private final Context context;
    private PollService pollSrv;
    /**
     * prepareData indexes exactly this many entries, so each batch array must hold 15 fixes.
     */
    public static final int MAX_LOC_TO_SEND = 15;
    private AudioRecorder mAudioRecorder;

    /**
     * onPostExecute handles a server response only while this is true: while the listener tracks
     * for a PollService.
     */
    boolean keepServiceRunning=false;
    
    public TrackLocationListener(Context context) {
        this.context = context;
        
    }

    /**
     * obj must be a PollService or the cast throws ClassCastException. This constructor is the
     * only one that enables response handling and can start the first alert.
     */
    public TrackLocationListener(Context context, Object obj)
    {
        this.context = context;
        pollSrv = (PollService)obj;
        keepServiceRunning = true;

        // The first alert starts only when alert_type_raise is SOS_ALERT_TYPE and send_sos_alert_first is 1.
        if (SosFlags.getInstance().getAlert_type_raise() == Constants.SOS_ALERT_TYPE) {
            if (SosFlags.getInstance().getSend_sos_alert_first() == 1)
                startSOSCountDownTimer(Constants.SOS_ALERT_TYPE);
        }
    }
    
    @Override
    public void onLocationChanged(Location location) {
    	MitraLog.w("MITRA", "TrackLocationListener.this");
        if (location!=null) {
            if(location!=null&&!locationFound)
            {
                Intent intent = new Intent();
                intent.setAction("com.quadalia.hideText");
                context.sendBroadcast(intent);
                locationFound=true;
            }
            if (locationData == null) {
                locationData = new ArrayList<Location>();
            }
            // Only fixes with both coordinates above 0.1 are buffered. For example, (12.9, 77.6)
            // is kept and (0.0, 0.0) is dropped.
            if (location.getLatitude() > 0.1 && location.getLongitude() > 0.1)
             locationData.add(location);
            
           
        }

        // A full batch is copied out, handed to FetchData and the buffer restarted
        if (locationData != null && locationData.size() == MAX_LOC_TO_SEND) {
            // Copying into an array lets the AsyncTask own the batch while new fixes fill a fresh
            // list. The copy is passed to execute and read back as data[0].
            Location[] loc_copy = new Location[MAX_LOC_TO_SEND];

            for (int k = 0; k < MAX_LOC_TO_SEND; k++)
                loc_copy[k] = locationData.get(k);
            locationData = new ArrayList<Location>();
            new FetchData(loc_copy).execute(loc_copy);
            return;
        }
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
     * Returns null when the flags do not allow a send or when the send fails.
     */
    public String sendLocationUpdateReq(String locations) {
    	
        // Worked cases: alert type SOS with send_sos_alert_first 0 posts the batch and returns the
        // response. SOS with 1 only logs and returns null. Any other alert type returns null
        // without posting.
        String result = null;
        try {
            if (SosFlags.getInstance().getAlert_type_raise() == Constants.SOS_ALERT_TYPE) {
                if (SosFlags.getInstance().getSend_sos_alert_first() == 0) {
                    pollSrv.acquireLock(context);  // acquire wake lock here, only thread waits for response from the server
                    // The alertType of 0 selects the batch form of the request, which carries the
                    // "locations" field.
                    result = sendPostRequestSOS(context,locations,0);
                }else
                	MitraLog.e("MITRA","EElse getSend_sos_alert_first() == -1");
            } 
                
        } catch (Exception e) {
            e.printStackTrace();
            // A send that throws is reported as null, which onPostExecute ignores.
            result = null;
        }

        return result;
    }

    /**
     * Integer division truncates, so 5999 ms becomes 5 s.
     */
    public long unixTime(long millisec){
        return millisec/1000;
    }

    /**
     * alertType SOS_ALERT_TYPE posts the current position; any other type posts the batch in locations.
     */
    private String sendPostRequestSOS(Context context, String locations,int alertType) throws ClientProtocolException, IOException {
        String updateUrl = Constants.URL_BASE + Constants.ALERT_URL;
        MitraLog.d("postpanicdata", "to server");

		Log.d("Tester : Alert raised from ","Tester : Alert raised from TrackLocation" );

        SharedPreferences prefs = context.getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
        // When no user id is stored, the userId parameter is sent with a null value.
        String userId = prefs.getString("USER_ID", null);

        List<NameValuePair> nameValuePair = null;
        if (alertType == Constants.SOS_ALERT_TYPE) {

            Location alertTypeOneData= UtilityClass.createLocationObject(context,this);
            TelephonyManager cellTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = cellTelephony.getCellLocation();
            // A null or non-GSM cell location fails the instanceof test. In that case the fix from
            // createLocationObject is used even if it is (0,0).
            GsmCellLocation cell = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
            
            Double latitude = 0.0, longitude = 0.0;
            float accuracy = 0.0f;

            // Without a GPS fix (0,0) the position is looked up from the serving cell
            if (cell != null && alertTypeOneData.getLatitude() == 0.0 && alertTypeOneData.getLongitude() == 0.0){
                  MitraLog.e("MITRA", "latitude and longitude 0,0");
                int cid = cell.getCid();
                int lac = cell.getLac();
                MitraLog.e("MITRA", "cid" + cid + "lac" + lac);

                Location loc = UtilityClass.requestCellLocation(cid, lac);
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                accuracy = loc.getAccuracy();

                MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);
            } else {
                MitraLog.e("MITRA", "latitude and longitude not 0,0");

                latitude = alertTypeOneData.getLatitude();
                longitude = alertTypeOneData.getLongitude();
                accuracy = alertTypeOneData.getAccuracy();
                MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);

            }
           
            // The 6 is only an initial capacity; seven parameters are added.
            nameValuePair = new ArrayList<NameValuePair>(6);
            nameValuePair.add(new BasicNameValuePair("userId", userId));
            nameValuePair.add(new BasicNameValuePair("latitude",String.valueOf(latitude)));
            nameValuePair.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
            nameValuePair.add(new BasicNameValuePair("alerttype", "" + alertType));
            nameValuePair.add(new BasicNameValuePair("apiuname", "API_USERNAME"));
            nameValuePair.add(new BasicNameValuePair("apiupass", "API_PASSWORD"));
            nameValuePair.add(new BasicNameValuePair("accuracy", String.valueOf(accuracy)));
        } else {
            // The locations value is the string built by prepareData.
            nameValuePair = new ArrayList<NameValuePair>(5);
            nameValuePair.add(new BasicNameValuePair("userId", userId));
            nameValuePair.add(new BasicNameValuePair("alerttype", "" + alertType));
            nameValuePair.add(new BasicNameValuePair("apiuname", "API_USERNAME"));
            nameValuePair.add(new BasicNameValuePair("apiupass", "API_PASSWORD"));
            nameValuePair.add(new BasicNameValuePair("locations", locations));
        }
        // The raw server response is returned. Network and protocol exceptions propagate to the
        // caller per the throws clause.
        String response = UtilityClass.doPost(updateUrl, nameValuePair);
        MitraLog.i("MITRA",response);
        return response;
    }

    /**
     * Returns false only for error code 2. A ClientProtocolException or IOException from parsing
     * is printed and the method returns true.
     */
    private boolean checkErrorAndSendNextPacket(String response) {

        boolean to_keep_service_running=true;
        try {
            AlertResponse alert_response = AlertResponseParser.parse(response);
            MitraLog.i("MITRA", "alert_response.getSendNextPacket()" + alert_response.getSendNextPacket());
            MitraLog.e("MITRASosFlags.getInstance().getSend_sos_alert_first()",SosFlags.getInstance().getSend_sos_alert_first()+"");
            
            // Error code 2 ends the SOS. The cancel flag stops PositionProvider's next SMS tick
            // before the PollService is stopped.
            if ((alert_response.getErrorCode() == 2)){
            	  PositionProvider.cancelSmsSending=true;
            	  to_keep_service_running=false;
                if (pollSrv!=null) {
                    MitraLog.i("MITRA", "stopping service");
                    pollSrv.stopService();
                    pollSrv.releaseLock();
                    
                    Intent intent = new Intent();
                    intent.setAction("com.quadalia.closeTicket");
                    context.sendBroadcast(intent);
                }else if(pollSrv!=null){
                	MitraLog.i("MITRA", "stopping service");
                    pollSrv.stopService();
                    pollSrv.releaseLock();
                    
                    Intent intent = new Intent();
                    intent.setAction("com.quadalia.showCancelButton");
                    context.sendBroadcast(intent);
                	
                }

            } else
        	MitraLog.i("MITRA", "alert_response.getSendNextPacket() " + alert_response.getSendNextPacket());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return to_keep_service_running;
    }

    /**
     * @desc Sends the first SOS alert on a background thread when an SOS is raised and not yet sent
     * @param alertType - not used
     */
    public void startSOSCountDownTimer(int alertType) {
    	MitraLog.d("MITRA","inside startSOSCountDownTimer method");
    	MitraLog.i("Dev", " onFinish 1");
    	
            if (SosFlags.getInstance().getAlert_type_raise() == Constants.SOS_ALERT_TYPE) {
            	
                if (SosFlags.getInstance().getSend_sos_alert_first() == 1) {
                	MitraLog.i("Dev", " onFinish 2");
                	
                
                    // The post runs on its own thread because network I/O on the main thread is
                    // refused by Android.
                    new Thread() {
                        public void run() {
                        	try{
                        		MitraLog.d("MITRA", "RAISE SOS LOC 1");
                                // The locations argument is null because the SOS form sends the
                                // current position, not a batch.
                                String response_success = sendPostRequestSOS(context,null, Constants.SOS_ALERT_TYPE);
                                // The boolean result is only logged.
                                MitraLog.d("MITRA", checkErrorAndSendNextPacket(response_success)+"");
                                
                      }catch(Exception s){
                        		s.printStackTrace();
                        		// Any failure in the post or parsing clears "sos_in_progress",
                        		// stops the PollService and broadcasts "showCancelButton".
                        		UtilityClass.setSharedPreference(context, "sos_in_progress", false);
                        		pollSrv.stopService();
                        		Intent intent = new Intent();
                        		intent.setAction("com.quadalia.showCancelButton");
                        		context.sendBroadcast(intent);
                        	}
                           		
                            mCountDownTimer = null;
                        }
                    }.start();
                }
            }
    }
    private CountDownTimer mCountDownTimer = null;

    /**
     * Formats and posts one batch in the background, then hands the response to
     * checkErrorAndSendNextPacket on the main thread.
     */
    private class FetchData extends AsyncTask<Location[], String, String> {
        public FetchData(Location[] locations) {

        }

        @Override
        protected String doInBackground(Location[]... data) {
            MitraLog.e("MITRA", "FetchData doInBackground");
            StringBuilder locationData_str = new StringBuilder("");
            String result = null;
            try {
                Location[] locArrayToSend = data[0];

                    locationData_str = prepareData(locArrayToSend);
                    MitraLog.d("MITRA",locationData_str.toString());
                    // With no network nothing is sent and the result stays null, so onPostExecute
                    // keeps tracking as for a batch whose send failed.
                    if (UtilityClass.checkNetwork(context) != 0) {
                        MitraLog.d("MITRA", "Location send from FetchData ");
                        result = sendLocationUpdateReq(locationData_str.toString());
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Each fix is written as lat,lon,seconds,accuracy. The first 14 are each followed by ';'
         * and the last has none. For example, lat 12.5, lon 77.25, time 5000 ms and accuracy 8.0
         * become "12.5,77.25,5,8.0".
         */
        private StringBuilder prepareData(Location[] loc) {

            StringBuilder locationData = new StringBuilder("");
            for (int k = 0; k < MAX_LOC_TO_SEND - 1; k++) {
                Location l = loc[k];
                locationData.append(l.getLatitude()).append(",").append(l.getLongitude()).append(",").append(unixTime(l.getTime())).append(",").append(l.getAccuracy()).append(";");
            }

            locationData.append(loc[MAX_LOC_TO_SEND - 1].getLatitude()).append(",").append(loc[MAX_LOC_TO_SEND - 1].getLongitude()).append(",").append(unixTime(loc[MAX_LOC_TO_SEND - 1].getTime())).append(",").append(loc[MAX_LOC_TO_SEND - 1].getAccuracy());
            return locationData;
        }

        @Override
        protected void onPostExecute(String status) {
        	MitraLog.e("MITRA","onPostExecute");
            // The response is handled only for a PollService-linked listener. A null status, which
            // comes from no network, blocking flags or a failed send, is ignored.
            if(keepServiceRunning && status!=null){
                    MitraLog.i("MITRA","process response");
                    checkErrorAndSendNextPacket(status);
                    super.onPostExecute(status);
            }else{
            	MitraLog.i("MITRA","Don'stop service");
            }
        }
    }
}
