package com.canvas.fightback.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.quadalia.fightback.LocationUtils.TrackLocationListener;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.UserDetailResponse;
import com.quadalia.fightback.service.PollService;
import com.quadalia.fightback.service.PowerButtonSensorService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers shared by the screens and services: preferences, login state, network, HTTP,
 * GPS, location, the SOS text message and the log file.
 */
public class UtilityClass {

	private static final String TAG = Constants.GLOBAL_TAG;
	/**
	 * The login file that LoginScreenActivity.writePref and LoginParser write.
	 */
	private static final String LOGIN_PREFS_NAME = "com.quadalia.mitra";
	private static final String KEY_USER_ID = "USER_ID";
	private static final String KEY_GPS_MANUALLY_ON = "GPS_MANUALLY_ON";
	private static final String KEY_LOGIN_USER_ID = "LOGIN_USER_ID";
	private static final String LOG_FOLDER = "FightBackLogs";
	private static final String LOG_FILE = "log.txt";

	private static String loggedInUserName;
	private static UserDetailResponse profileResponse;

	// ---------------------------------------------------------------- preferences

	public static boolean getBooleanSharedPreference(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}

	public static void setSharedPreference(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void setSharedPreference(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Forgets the login (the login file and the in-memory user name and profile) and the app's
	 * flags.
	 */
	public static void clearAllPref(Context context) {
		context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		loggedInUserName = null;
		profileResponse = null;
	}

	// ---------------------------------------------------------------- login

	public static void setLoginUserId(Context context, String userId) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_LOGIN_USER_ID, userId).commit();
	}

	public static String getLoginUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LOGIN_USER_ID, null);
	}

	/**
	 * The USER_ID stored at login, or null when nobody is logged in.
	 */
	public static String getUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_USER_ID, null);
	}

	/**
	 * True when a USER_ID is stored, that is when a user is logged in.
	 */
	public static boolean isUserLoggedIn(Context context) {
		return getUserId(context) != null;
	}

	public static void setLoggedInUserName(String userName) {
		loggedInUserName = userName;
	}

	public static String getLoggedInUserName() {
		return loggedInUserName;
	}

	public static void setProfileResponse(UserDetailResponse response) {
		profileResponse = response;
	}

	public static UserDetailResponse getProfileResponse() {
		return profileResponse;
	}

	// ---------------------------------------------------------------- network

	/**
	 * 1 when a network is connected, 0 when none is.
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return 1;
		}
		return 0;
	}

	public static boolean isNetworkOnline(Context context) {
		return checkNetwork(context) != 0;
	}

	public static void showNetworkNotAvailable(Context context) {
		Toast.makeText(context, "Network not available. Please enable and try again later.", Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- HTTP

	/**
	 * A client with the app's connection and socket timeouts.
	 */
	public static HttpClient createHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
		return new DefaultHttpClient(httpParameters);
	}

	private static String readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		return EntityUtils.toString(entity, "UTF-8");
	}

	/**
	 * Posts the form (UTF-8) to url and returns the body of the reply. A null form posts no body.
	 */
	public static String doPost(String url, List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		if (nameValuePairs != null) {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
		HttpResponse response = createHttpClient().execute(httpPost);
		return readBody(response);
	}

	// ---------------------------------------------------------------- services

	private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isPollServiceRunning(Context context) {
		return isServiceRunning(context, PollService.class);
	}

	public static boolean isPowerButtonClickRunning(Context context) {
		return isServiceRunning(context, PowerButtonSensorService.class);
	}

	// ---------------------------------------------------------------- GPS

	/**
	 * True when the app sent the user to switch GPS on, so it should be switched off on exit.
	 */
	public static boolean getGPSPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_GPS_MANUALLY_ON, false);
	}

	public static void writeGPSPref(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(KEY_GPS_MANUALLY_ON, value).commit();
	}

	/**
	 * Apps cannot switch GPS themselves: both turnGPSOn and turnGPSOff open the location settings.
	 */
	private static void openLocationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void turnGPSOn(Context context) {
		openLocationSettings(context);
	}

	public static void turnGPSOff(Context context) {
		openLocationSettings(context);
	}

	// ---------------------------------------------------------------- exit

	public static void showExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle("")
		.setMessage("Do you want to exit from the app ?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (getGPSPref(activity)) {
					turnGPSOff(activity);
					writeGPSPref(activity, false);
				}
				activity.moveTaskToBack(true);
				activity.finish();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	// ---------------------------------------------------------------- location

	/**
	 * The newest last known fix over the enabled providers, or null when there is none.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * The current fix; latitude and longitude 0 when there is none, which the caller takes as "ask
	 * the cell". The listener (the TrackLocationListener asking) is not used.
	 */
	public static Location createLocationObject(Context context, TrackLocationListener listener) {
		Location location = getCurrentLocation(context);
		if (location == null) {
			location = new Location("");
			location.setLatitude(0);
			location.setLongitude(0);
		}
		return location;
	}

	/**
	 * Asks the cell location service at Constants.CELL_LOCATION_URL for the position of cell cid in area
	 * lac. Returns latitude 0 and longitude 0 when the cell is unknown or the request fails.
	 */
	public static Location requestCellLocation(int cid, int lac) {
		Location location = new Location("network");
		location.setLatitude(0);
		location.setLongitude(0);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(Constants.CELL_LOCATION_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(Constants.REQUEST_TIMEOUT);
			connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
			connection.setRequestProperty("Content-Type", "application/binary");

			DataOutputStream request = new DataOutputStream(connection.getOutputStream());
			request.writeShort(21);
			request.writeLong(0);
			request.writeUTF("en");
			request.writeUTF("Android");
			request.writeUTF("1.0");
			request.writeUTF("Web");
			request.writeByte(27);
			request.writeInt(0);
			request.writeInt(0);
			request.writeInt(3);
			request.writeUTF("");
			request.writeInt(cid);
			request.writeInt(lac);
			request.writeInt(0);
			request.writeInt(0);
			request.writeInt(0);
			request.writeInt(0);
			request.flush();
			request.close();

			DataInputStream reply = new DataInputStream(connection.getInputStream());
			try {
				reply.readShort();
				reply.readByte();
				int code = reply.readInt();
				if (code == 0) {
					int latitude = reply.readInt();
					int longitude = reply.readInt();
					int accuracy = reply.readInt();
					location.setLatitude(latitude / 1000000D);
					location.setLongitude(longitude / 1000000D);
					location.setAccuracy(accuracy);
				} else {
					MitraLog.w(TAG, "cell location unknown for cid " + cid + " lac " + lac + ", code " + code);
				}
			} finally {
				reply.close();
			}
		} catch (IOException e) {
			MitraLog.e(TAG, "cell location request failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return location;
	}

	// ---------------------------------------------------------------- SOS text message

	/**
	 * Texts the LC number the user id and the current position, else the last known one. Sends
	 * nothing when no LC number is stored. count is how many texts this SOS sent before.
	 */
	public static void sendSMSMessage(Context context, Location current, Location lastKnown, int count, String userId, String lcNumber) {
		if (lcNumber == null || lcNumber.length() == 0) {
			MitraLog.w(TAG, "no LC number stored, SOS text not sent");
			return;
		}
		Location position = current != null ? current : lastKnown;
		String text;
		if (position != null) {
			text = "SOS from user " + userId + ". Location: " + position.getLatitude() + Constants.LAT_LONG_SEP + position.getLongitude();
		} else {
			text = "SOS from user " + userId + ". Location unknown.";
		}
		SmsManager.getDefault().sendTextMessage(lcNumber, null, text, null, null);
		writeLogsInExternalStorage("SOS text " + (count + 1) + " sent to " + lcNumber + ": " + text);
	}

	// ---------------------------------------------------------------- external storage

	/**
	 * Appends a timestamped line to FightBackLogs/log.txt on external storage.
	 */
	public static void writeLogsInExternalStorage(String line) {
		File folder = new File(Environment.getExternalStorageDirectory(), LOG_FOLDER);
		folder.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(folder, LOG_FILE), true);
			writer.write(time + " " + line + "\n");
		} catch (IOException e) {
			MitraLog.e(TAG, "could not write the log file: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					MitraLog.e(TAG, "could not close the log file: " + e);
				}
			}
		}
	}

	/**
	 * True when external storage has at least Constants.MIN_SPACE_REQUIRED KB free.
	 */
	public static boolean hasMinimumSpaceAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableKB = stat.getAvailableBytes() / 1024;
		MitraLog.i(TAG, "external storage free KB " + availableKB);
		return availableKB >= Constants.MIN_SPACE_REQUIRED;
	}
}
