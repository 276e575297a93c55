/*
 * Parses the login reply JSON into a LoginResponse and has two side effects: it stores the LC
 * value in shared preferences and appends each alertTypeData entry to the list held by the
 * OtherAlerts singleton. Fields are read in a fixed order: status, reason, userId, defaultflag,
 * LC, then the alert array. A number or JSON error stops parsing at that point, but earlier
 * effects are kept. The exception is only printed, and the partly filled response is returned.
 */
package com.quadalia.fightback.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.canvas.fightback.util.OtherAlerts;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.AlertListResponse;
import com.quadalia.fightback.pojo.LoginResponse;
import com.quadalia.fightback.pojo.MitraLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser
{
	private static final String TAG_STATUS = "status";
	private static final String TAG_REASON = "reason";
	private static final String TAG_LC = "LC";
	private static final String TAG_USERID = "userId";
	private static final String TAG_DEFAULTFLAG = "defaultflag";
	private static final String TAG_ALERTTYPE_DATA = "alertTypeData";
	private static final String TAG_ALERT_ID = "alertId";
	private static final String TAG_ALERT = "alert";
	
	public static LoginResponse parse(String res, Context context) throws ClientProtocolException, IOException
	{
		LoginResponse response = new LoginResponse();
		MitraLog.e("Loginresponse ", res);

		try
		{
			// Numeric fields arrive as strings and go through Integer.parseInt. A value such as
			// "1.0" or "" throws NumberFormatException, which leaves every later field unset.
			JSONObject loginResponse = new JSONObject(res);
			response.setStatus(Integer.parseInt(loginResponse.getString(TAG_STATUS)));
			MitraLog.v("MITRA"+TAG_STATUS,""+Integer.parseInt(loginResponse.getString(TAG_STATUS)));
			
			response.setReason(Integer.parseInt(loginResponse.getString(TAG_REASON)));
			MitraLog.v("MITRAreaasom",""+Integer.parseInt(loginResponse.getString(TAG_REASON)));
			
			response.setUserId(loginResponse.getString(TAG_USERID));
			MitraLog.v("MITRAuserid",""+loginResponse.getString(TAG_USERID));
			
			response.setDefaultFlag(Integer.parseInt(loginResponse.getString(TAG_DEFAULTFLAG)));
			MitraLog.v("MITRAdefaulstflag",""+Integer.parseInt(loginResponse.getString(TAG_DEFAULTFLAG)));
			
			response.setLC(loginResponse.getString(TAG_LC));
			MitraLog.v("MITRATAG_LC",""+loginResponse.getString(TAG_LC));
			
			// getString throws JSONException for a missing key rather than returning null, so a
			// reply without LC skips both the preference write and the alert list.
			if (loginResponse.getString(TAG_LC) != null)
			{
				writeLCPref(loginResponse.getString(TAG_LC),context);
			}
			MitraLog.w(Constants.GLOBAL_TAG, loginResponse.getString(TAG_ALERTTYPE_DATA));
			JSONArray alertType_array = loginResponse.getJSONArray(TAG_ALERTTYPE_DATA);
			if (alertType_array.length() > 0)
			{
				// Entries are appended to the singleton's list rather than replacing it, so
				// nothing here removes entries left from an earlier parse. An empty array leaves
				// the list untouched. An entry with a non-numeric alertId stops the loop, and the
				// entries before it stay added.
				ArrayList<AlertListResponse> other_alerts = OtherAlerts.getInstance().getOtherAlertList();
				for (int i = 0; i < alertType_array.length(); i++)
				{
					JSONObject single_alert_details = alertType_array.getJSONObject(i);
					AlertListResponse alertListresponse = new AlertListResponse();

					MitraLog.w(Constants.GLOBAL_TAG, single_alert_details.getString(TAG_ALERT_ID));
					alertListresponse.setAlertID(Integer.parseInt(single_alert_details.getString(TAG_ALERT_ID)));

					MitraLog.w(Constants.GLOBAL_TAG, single_alert_details.getString(TAG_ALERT));
					alertListresponse.setAlert(single_alert_details.getString(TAG_ALERT));

					other_alerts.add(alertListresponse);

				}
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * parse calls this only after status, reason, userId, defaultflag and LC have all parsed, so
	 * an earlier failure leaves the stored value unchanged.
	 */
	public static void writeLCPref(String lc_number, Context context)
	{
		// Writes to the "com.quadalia.mitra" file, not to any file name defined in Constants.
		// commit() writes synchronously and blocks the calling thread.
		SharedPreferences prefs = context.getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Constants.APP_LC_KEY_PREF, lc_number);
		edit.commit();
	}
}
