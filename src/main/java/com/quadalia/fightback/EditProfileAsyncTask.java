/*
 * Sends the profile edit form to the edit URL on a background thread, building it from the
 * EditProfileRequest singleton plus the logged-in user id. A non-cancellable progress dialog
 * covers the call. onPostExecute dismisses it before handing the raw reply, or null, to the
 * listener together with the request id the task was created with.
 */
package com.quadalia.fightback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.EditProfileRequest;
import com.quadalia.fightback.pojo.MitraLog;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class EditProfileAsyncTask extends AsyncTask<Void, Void, String> {

	/**
	 * Decides in doInBackground whether any call is made, and is handed back unchanged to the
	 * listener.
	 */
	int requestId;

	ProgressDialog mDialog;
	/**
	 * Used both to show the progress dialog and to look up the logged-in user id.
	 */
	Context context;
	OnTaskCompleted listener;

	public EditProfileAsyncTask(Context context, OnTaskCompleted completed,
			int requestId) {
		this.context = context;
		this.listener = completed;
		this.requestId = requestId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = ProgressDialog.show(context, "Saving Contacts",
				"Wait a moment please", true, false);
	}

	@Override
	protected String doInBackground(Void... params) {

		String response = null;
		try {
			// Only PROFILE_UPDATE_REQUEST_ID is handled. Any other id returns null, which the
			// listener treats as a failure.
			if (requestId == Constants.PROFILE_UPDATE_REQUEST_ID)
				response = callingWebService();

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		}

		return response;

	}

	@Override
	protected void onPostExecute(String result) {
		 super.onPostExecute(result);
		 mDialog.dismiss();
		 // Runs on the main thread; result is the reply text, possibly empty, or null when no call
		 // was made or a timeout escaped.
		 listener.handleResponse(result, requestId);
		
	}

	private String callingWebService() throws ConnectTimeoutException,
			SocketTimeoutException {

		HttpPost httpPost = new HttpPost(Constants.EDIT_URL);
		StringBuilder responseString = new StringBuilder();

		HttpClient httpClient = UtilityClass.createHttpClient();

		List<NameValuePair> nameValuePair = getRequestParamsForEditProfile();

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}

		try {

			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				DataInputStream objInputStream = new DataInputStream(response
						.getEntity().getContent());
				String tempResult = "";
				// Lines are appended with no separator, so a reply of "0" plus a trailing newline
				// reads as "0".
				while ((tempResult = objInputStream.readLine()) != null) {
					MitraLog.i("MITRA", "tempResult  " + tempResult);
					responseString.append(tempResult);
				}
			}
		} catch (Exception e) {
			// Send or read failures are caught here and the text read so far is returned, so the
			// listener sees an empty string rather than an exception.
			e.printStackTrace();
		} finally {
			// The client is made per call and shut down on every path.
			httpClient.getConnectionManager().shutdown();
		}

		return responseString.toString();
	}

	private List<NameValuePair> getRequestParamsForEditProfile() {

		EditProfileRequest request = EditProfileRequest.getInstance();

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		// userId comes from the login state, not from EditProfileRequest, so the singleton never
		// decides whose profile is edited.
		nameValuePair.add(new BasicNameValuePair("userId", UtilityClass
				.getLoginUserId(context)));

		nameValuePair
				.add(new BasicNameValuePair("fullName", request.getUserName()));
		nameValuePair.add(new BasicNameValuePair("countryCode",
				request.getCountryCode()));
		nameValuePair.add(new BasicNameValuePair("mobileNumber", request
				.getMobileNo()));
		nameValuePair.add(new BasicNameValuePair("city", request.getCity()));
		nameValuePair.add(new BasicNameValuePair("emailId", request
				.getEmailAddress()));

		return nameValuePair;

	}
}
