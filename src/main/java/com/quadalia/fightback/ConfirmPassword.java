/*
 * Shows the sign-up details held in the RegistrationDetail singleton for a last check and, on
 * confirm, posts them as a form to the registration URL. onCreate copies the details into fields,
 * and callingWebService sends those copies from RegistrationAsyncTask's background thread, so
 * onCreate must run first and later changes to the singleton are not sent. The server answers with
 * a numeric code as plain text, which onPostExecute turns into a message.
 * showRegistrationErrorDialog shows that message, and only code "0" takes the user on to
 * LoginScreenActivity once they press Ok.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.RegistrationDetail;
import com.syratix.fb.R;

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
import org.apache.http.util.TextUtils;

public class ConfirmPassword extends Activity implements View.OnClickListener {

	TextView name, number, cityName, mailId, pwd;

	/**
	 * Snapshot of the registration details taken in onCreate; these are the exact values
	 * callingWebService puts in the form, and code is sent as the country code.
	 */
	String userName, mobileNo, city, emailId, password, code;

	String mRegistrationResponse;
	TextView mUserName, mMobileNo, mCity, mEmailId, mPassword, mTitle;
	Button mBack, mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_details);
		Typeface mFont = Typeface
				.createFromAsset(getAssets(), "roboto_bold.ttf");
		Typeface mFont1 = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");

		mUserName = (TextView) findViewById(R.id.userNameValue);
		mMobileNo = (TextView) findViewById(R.id.mobileNoValue);
		mCity = (TextView) findViewById(R.id.cityValue);
		mEmailId = (TextView) findViewById(R.id.emailIdValue);
		mPassword = (TextView) findViewById(R.id.passwordValue);

		name = (TextView) findViewById(R.id.userName);
		number = (TextView) findViewById(R.id.mobileNo);
		cityName = (TextView) findViewById(R.id.city);
		mailId = (TextView) findViewById(R.id.emailId);
		pwd = (TextView) findViewById(R.id.password);
		mTitle = (TextView) findViewById(R.id.headerText);

		mBack = (Button) findViewById(R.id.cancel);
		mConfirm = (Button) findViewById(R.id.submit);

		mBack.setOnClickListener(this);
		mConfirm.setOnClickListener(this);

		mUserName.setTypeface(mFont);
		mMobileNo.setTypeface(mFont);
		mCity.setTypeface(mFont);
		mEmailId.setTypeface(mFont);
		mPassword.setTypeface(mFont);

		name.setTypeface(mFont);
		number.setTypeface(mFont);
		cityName.setTypeface(mFont);
		mailId.setTypeface(mFont);
		pwd.setTypeface(mFont);

		mBack.setTypeface(mFont);
		mConfirm.setTypeface(mFont);
		mTitle.setTypeface(mFont);

		// The displayed text and the sent fields are read from the same instance in the same pass,
		// so what the user sees here is what is posted.
		RegistrationDetail detail = RegistrationDetail.getInstance();
		userName = detail.getName();
		mobileNo = detail.getMobileNo();
		city = detail.getCity();
		emailId = detail.getEmailId();
		password = detail.getPassword();
		code = detail.getCode();

		mUserName.setText(detail.getName());
		mMobileNo.setText(detail.getMobileNo());
		mCity.setText(detail.getCity());
		mEmailId.setText(detail.getEmailId());
		mPassword.setText(detail.getPassword());
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.cancel:
			finish();
			break;

		case R.id.submit:
			// A result of 0 shows the no-network message and sends nothing; any other value starts
			// a new RegistrationAsyncTask.
			int check = UtilityClass.checkNetwork(ConfirmPassword.this);
			MitraLog.d("check", String.valueOf(check));
			if (check == 0) {
				UtilityClass.showNetworkNotAvailable(ConfirmPassword.this);

			} else {

				new RegistrationAsyncTask().execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard only when the input service exists and a focused view has a window
	 * token; otherwise it does nothing.
	 */
	public void closeKeyBoard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private String callingWebService() throws ConnectTimeoutException,
			SocketTimeoutException {
		StringBuilder responseString = new StringBuilder();

		HttpClient httpClient = UtilityClass.createHttpClient();
		HttpPost httpPost = new HttpPost(Constants.REGISTER_URL);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		// Seven form fields are posted under these exact key names, each taken from the snapshot
		// made in onCreate.
		nameValuePair.add(new BasicNameValuePair("fullName", userName));
		nameValuePair.add(new BasicNameValuePair("countryCode",
				code));
		nameValuePair.add(new BasicNameValuePair("mobileNumber", mobileNo));
		// corporateUser is fixed at "2" here; nothing from RegistrationDetail sets it.
		nameValuePair.add(new BasicNameValuePair("corporateUser", "2"));
		nameValuePair.add(new BasicNameValuePair("emailID", emailId));
		nameValuePair.add(new BasicNameValuePair("city", city));
		nameValuePair.add(new BasicNameValuePair("password", password));
		
		try {
			// If the encoding step throws, the exception is only printed and the post goes out
			// with no form body.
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
				// Lines are joined with no separator, so a body of "1" then "0" on two lines would
				// read as "10", while a single line "0" followed by a newline stays "0".
				while ((tempResult = objInputStream.readLine()) != null) {
					MitraLog.i("MITRA", "tempResult  " + tempResult);
					responseString.append(tempResult);
				}
			}
		} catch (Exception e) {
			// Any failure while sending or reading is caught here, so the method returns whatever
			// was read so far, often an empty string, rather than throwing.
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; the client is created for this one call, so its
			// connections are released right after.
			httpClient.getConnectionManager().shutdown();
		}

		return responseString.toString();
	}

	/**
	 * Runs the registration call off the main thread and shows the outcome on it; one task is
	 * created per confirm tap.
	 */
	private class RegistrationAsyncTask extends AsyncTask<Void, Void, String> {
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last argument makes the dialog non-cancellable, so it stays up until
			// onPostExecute dismisses it.
			mDialog = ProgressDialog.show(ConfirmPassword.this,
					"Registration", "Wait a moment please", true, false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null only if callingWebService throws one of the two timeout exceptions;
			// onPostExecute treats null like an empty string.
			String response = null;
			try {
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

			// A null or empty result skips the code table and shows the generic failure with code
			// "-1", which never leads to the login screen.
			if (!TextUtils.isEmpty(result)) {

				mRegistrationResponse = result;
				String msg = null;
				// Any code not listed here shows the generic registration failure.
				if (result.equals("0")) {
					// Codes are compared as exact strings, so a reply such as " 0" with a stray
					// space falls to the generic failure branch.
					msg = "You have been registered successfully.";
				} else if (result.equals("1")) {
					msg = "Parameters are missing .Please check and try again";
				} else if (result.equals("2")) {
					msg = "Email ID sent is not valid . Please enter valid Email ID";
				} else if (result.equals("3")) {
					msg = "Country Code sent is not valid .Please enter a valid Country Code.";
				}

				else if (result.equals("4")) {
					msg = "Mobile Number sent is not valid .Please enter a valid Mobile Number";
				} else if (result.equals("5")) {
					msg = "Corporate user Id is not valid .Please enter either 0 or 1";
				}

				else if (result.equals("6")) {
					msg = "Email Id not valid for corporate services. Register as normal user.";
				} else if (result.equals("7")) {
					msg = "Password enter is not valid .Please enter valid password";
				} else if (result.equals("8")) {
					msg = "User exists. Please use different Email Id";
				} else if (result.equals("9")) {
					msg = "Address is not valid. Please enter correct Address.";
				} else if (result.equals("10")) {
					msg = "City is not valid. Please enter valid city.";
				} else if (result.equals("11")) {
					msg = "Blood Donation Frequency is not valid.";
				} else {
					msg = "Registration failed.Please try again.";
				}

				// The raw code is passed along so the dialog's Ok handler can decide whether to
				// move on.
				showRegistrationErrorDialog(msg, result);

			} else {
				showRegistrationErrorDialog(
						"Registration failed.Please try again.", "-1");
			}
		}
	}

	public void showRegistrationErrorDialog(String message,
			final String response) {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(message)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Only "0" opens the login screen and finishes this activity, so
								// Back does not return to the confirmed form; every other code
								// just closes the dialog and leaves this screen open.
								if (response.equals("0")) {
									Intent intent = new Intent(
											ConfirmPassword.this,
											LoginScreenActivity.class);
									startActivity(intent);
									finish();
								}

							}
						}).show();
	}
}
