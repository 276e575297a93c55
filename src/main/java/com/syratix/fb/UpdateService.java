/*
 * Sends an SOS alert started from the widget and then returns the widget to its idle state.
 * onStartCommand runs one background task that picks a position (the newest recent last-known fix,
 * or else the GSM cell), posts it with the stored user id to the alert endpoint and parses the
 * reply. Back on the main thread, the result sets "sos_text_key" and sends "update_widget" with
 * STATUS false to the widget provider. That broadcast goes out one minute later through an alarm
 * when the reply carries error code 2, and at once otherwise. It resets the button image and
 * clears "sos_in_progress", which the provider set before starting this service.
 */
package com.syratix.fb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.parser.AlertResponseParser;
import com.quadalia.fightback.pojo.AlertResponse;
import com.quadalia.fightback.pojo.MitraLog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Service for fetching location, send SOS and update Widget.
 *
 */
public class UpdateService extends Service {
	// This would run in background and get
	// latitude and longitude.
	public Handler mHandler;	
	/**
	 * Written by each task run and posted as strings, so a zero coordinate is sent as "0.0".
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	float accuracy = 0;
	static Location mLocation;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request runs its own task; the provider's "sos_in_progress" check keeps a
		// second start from happening while an alert is pending.
		new FetchData().execute(new Location[0]);		
		// With START_NOT_STICKY, a service killed mid-alert is not restarted by the system on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Picks the most recent last-known fix over all enabled providers; a missing fix or one older
	 * than 30 minutes comes back at 0/0, and null is returned only when there is no location
	 * service.
	 */
	public Location getCurrentLocation(Context context) {
		Location currentBestLocation = null;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(LOCATION_SERVICE);
		if (locationManager != null) {
			List<String> providers = locationManager.getProviders(true);
			// With no enabled provider, a blank Location at 0/0 is returned, so the caller falls
			// back to the cell.
			if (providers.isEmpty()) {
				return new Location("");
			}
			ListIterator<String> listIterator = providers.listIterator();
			while (listIterator.hasNext()) {
				String locationProvider = listIterator.next();
				Location location = locationManager
						.getLastKnownLocation(locationProvider);
				if (location != null) {
					MitraLog.e("MITRA", "Ravi "+ location.getProvider()
							+ "====" + location.getLatitude() + "===="
							+ location.getLongitude() + "==="
							+ location.getAccuracy());
				}
				// A null first result is kept until a non-null one arrives; after that, only a
				// strictly newer timestamp replaces it.
				if (currentBestLocation == null) {
					currentBestLocation = location;
				} else {
					if (location != null) {
						if(location.getTime() > currentBestLocation.getTime()){
							currentBestLocation = location;
						}
					}
				}
			}
			if(currentBestLocation == null){
				currentBestLocation = new Location("");
			}
			// Last known fixes older than 30 minutes are treated as unknown
			if((System.currentTimeMillis() - currentBestLocation.getTime()) > (30 * 60 * 1000)){
				currentBestLocation.setLatitude(0);
				currentBestLocation.setLongitude(0);
			}
		}

		return currentBestLocation;
	}

	private class FetchData extends AsyncTask<Location, String, AlertResponse> {

		@Override
		protected AlertResponse doInBackground(Location... params) {
			MitraLog.e("MITRA", "FetchData doInBackground");
			Log.d("Ravi : Alert raised from ", "Ravi : Alert raised from Widget");
			AlertResponse alertResponse = null;
			HttpClient httpClient = null;
			try {
				SharedPreferences sPref = getApplicationContext()
						.getSharedPreferences("com.quadalia.mitra", MODE_PRIVATE);
				String userId = sPref.getString("USER_ID", null);
				Log.d("Widget SOS Alert: ", "Widget SOS Alert: " + System.currentTimeMillis());
				UtilityClass.setSharedPreference(getApplicationContext(), "sos_clicked_or_not", true);
				TelephonyManager tm = (TelephonyManager) getApplication()
						.getSystemService(TELEPHONY_SERVICE);
				CellLocation cellLocation = tm.getCellLocation();
				// The cell id and area code come only from a GSM cell; on other networks the fix
				// from getCurrentLocation is sent even at 0/0.
				GsmCellLocation cell = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation
						: null;
				Location location = getCurrentLocation(getApplicationContext());
				// 0/0 is the unknown marker from getCurrentLocation, so only then does the cell
				// lookup replace it.
				if (cell != null && location.getLatitude() == 0
						&& location.getLongitude() == 0) {
					int cid = cell.getCid();
					int lac = cell.getLac();
					MitraLog.e("MITRA", "cid" + cid + "lac" + lac);
					Location locationRqs = UtilityClass.requestCellLocation(cid,
							lac);
					latitude = locationRqs.getLatitude();
					longitude = locationRqs.getLongitude();
					accuracy = locationRqs.getAccuracy();
					MitraLog.e("MITRA", "latitude" + latitude + "longitude"
							+ longitude);
				} else {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					accuracy = location.getAccuracy();
				}
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						6);
				nameValuePair
						.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("latitude", String
						.valueOf(latitude)));
				nameValuePair.add(new BasicNameValuePair("longitude", String
						.valueOf(longitude)));
				nameValuePair
						.add(new BasicNameValuePair("alerttype", String.valueOf(Constants.SOS_ALERT_TYPE)));
				nameValuePair.add(new BasicNameValuePair("apiuname",
						"YOUR_API_USERNAME"));
				nameValuePair.add(new BasicNameValuePair("apiupass",
						"YOUR_API_PASSWORD"));
				nameValuePair.add(new BasicNameValuePair("accuracy", String
						.valueOf(accuracy)));
				String alertUrl = Constants.URL_BASE + "receivepacket.php?";
				String temp;
				StringBuilder responseString = new StringBuilder();
				// Set the timeout in milliseconds until a connection is established.

				HttpParams httpParameters = new BasicHttpParams();


				// Both the connection and each read wait up to 60,000 ms, so a silent server holds
				// the task for up to a minute at each stage.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						60000);
				
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpConnectionParams.setTcpNoDelay(httpParameters,
						true);

				httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(alertUrl);

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpClient.execute(httpPost);
				InputStream is = response.getEntity().getContent();
				DataInputStream dis = new DataInputStream(is);
				// Lines are concatenated without newlines before parsing, so a two-line reply "a",
				// "b" becomes "ab".
				while ((temp = dis.readLine()) != null) {
					MitraLog.i("MITRA", "tempResult" + temp);
					responseString.append(temp);
				}
				alertResponse = AlertResponseParser.parse(responseString
						.toString());
				System.out.println("handler initialized");
			} catch (Exception e) {
				e.printStackTrace();
				// Reset so that a later tap can start a new alert; the failure broadcast in
				// onPostExecute also restores the button.
				UtilityClass.setSharedPreference(getApplicationContext(), "sos_in_progress", false);
			} finally {
				// Releases the connection whether or not the request threw.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return alertResponse;
		}

		@Override
		protected void onPostExecute(AlertResponse result) {
			// Cleared for both outcomes; stopping the service first is harmless because the steps
			// below use only the application context.
			UtilityClass.setSharedPreference(getApplicationContext(), "is_sos_raised_push_button", false);
			UpdateService.this.stopSelf();
			// Only error code 2 takes the delayed reset; a null result (exception or unparsed
			// reply) or any other code takes the immediate reset.
			if (result != null && result.getErrorCode() == 2) {
				UtilityClass.setSharedPreference(getApplicationContext(), "sos_text_key", true);
				// Reset the widget one minute after a successful alert
				Intent intent = new Intent(getApplicationContext(), AppWidgetProvider.class);
	            intent.setAction("update_widget");
	            intent.putExtra("STATUS", false);
	            intent.putExtra("RESULT", "SUCCESS");
	            // Request code 20000 differs from the 0 used by the other "update_widget"
	            // broadcasts, so this delayed PendingIntent is a separate entry that their
	            // FLAG_UPDATE_CURRENT sends do not overwrite.
	            PendingIntent pendingIntent = PendingIntent.getBroadcast(
	            		getApplicationContext(), 20000, intent, 0);
	            AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(
	    				ALARM_SERVICE);
	            // RTC_WAKEUP fires at wall-clock time now plus 60,000 ms and wakes the device if
	            // needed.
	            alarmManager.set(AlarmManager.RTC_WAKEUP, 
	            		System.currentTimeMillis() + (60 * 1000), pendingIntent);
	            System.out.println("response not null");
 			} else {
 				UtilityClass.setSharedPreference(getApplicationContext(), "sos_text_key", false);
 				System.out.println("response not null");
             	Intent addIntent = new Intent(getApplicationContext(), AppWidgetProvider.class);
				addIntent.setAction("update_widget");
				addIntent.putExtra("RESULT", "FAILURE");
				addIntent.putExtra("STATUS", false);
				// Shares one PendingIntent with the click receiver's STATUS true broadcast, since
				// the target, action and request code are the same; FLAG_UPDATE_CURRENT rewrites
				// its extras to STATUS false before sending.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 
						0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					// Delivered at once, so the provider's else branch restores the idle image and
					// clears "sos_in_progress".
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e1) {
					e1.printStackTrace();
				}
 			}
			System.out.println("resultString" + result);
			MitraLog.e("MITRA", "onPostExecute");
		}
		
	}
}
