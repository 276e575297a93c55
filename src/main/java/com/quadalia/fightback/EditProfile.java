/*
 * Lets the signed-in user change name, country code, mobile number and city, starting from the
 * first profile in UtilityClass's cached profile response. onClick runs the input checks in a
 * fixed order and stops at the first failure with a toast and focus on that field. When all checks
 * pass and a network is found, it fills the shared EditProfileRequest singleton and only then
 * starts EditProfileAsyncTask, which reads that singleton in the background. The task's result
 * comes back through the taskCompleted field, not through the activity's own handleResponse, and
 * is turned into a message dialog.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.EditProfileRequest;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.ProfileResponse;
import com.syratix.fb.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

/**
 * Edits the logged-in user's profile. It starts from the first entry of the cached profile
 * response, checks the input here, then sends it through EditProfileAsyncTask with request id
 * PROFILE_UPDATE_REQUEST_ID.
 */
public class EditProfile extends Activity implements View.OnClickListener,
		OnTaskCompleted {

	private static final String TAG = EditProfile.class.getName();

	EditText mUserName, mPhoneNo, mEmailId, mAddress;
	TextView headerTitle;
	EditText mCountryCode,mCity;
	TextView mCityText;

	Button mSubmit, mCancel;

	String mName, mCode, mMobile, mCityName;

	String address;
	String bloodGrp;
	String donateFreq;
	EditText mDonateFrequency;
	EditText mBloodGroup;

	String selectedBloodGroup, selectedBloodDonateFreq;

	ArrayList<String> bloodGrpList, donateFrequencyList;

	String mMailId;
	String mPwd;
	String mRetypepwd;
	String mRegistrationResponse;
	private Point mPoint;
	private PopupWindow popup;
	private ArrayAdapter<String> spinnerArrayAdapter;
	/**
	 * First entry of the cached profile list; stays null when there is no cached response or the
	 * list is empty, and then the form is left as the layout defines it.
	 */
	ProfileResponse response;
	boolean ischeckBoxChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);

		Typeface mFont = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
		Typeface mFont1 = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");

		headerTitle = (TextView) findViewById(R.id.headerText);
		headerTitle.setTypeface(mFont);
		mUserName = (EditText) findViewById(R.id.user_name);
		mCountryCode = (EditText) findViewById(R.id.country_code);
		mPhoneNo = (EditText) findViewById(R.id.mobile_no);
		mEmailId = (EditText) findViewById(R.id.email_id);
		mCity = (EditText) findViewById(R.id.city_name);
		mSubmit = (Button) findViewById(R.id.submit);
		mCancel = (Button) findViewById(R.id.cancel);

		mSubmit.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		mSubmit.setTypeface(mFont);
		mCancel.setTypeface(mFont);

		if (UtilityClass.getProfileResponse() != null)
			if (UtilityClass.getProfileResponse().getIndividualResponse()
					.size() > 0)
				response = UtilityClass.getProfileResponse()
						.getIndividualResponse().get(0);
		
		if (response != null) {
			mUserName.setText(response.getUserName());
			mCountryCode.setText(response.getCountryCode());
			String mobile = null;
			// Drop a leading zero from the stored mobile number
			if (response.getMobileNo().startsWith("0")) {
				// For example "09876543210" becomes "9876543210"; a number without a leading zero
				// is used as is.
				mobile = response.getMobileNo().substring(1,
						response.getMobileNo().length());
			} else {
				mobile = response.getMobileNo();
			}
			
			mPhoneNo.setText(mobile);
			// The stored email is shown only as a hint, and onClick reads the hint back, so the
			// address sent is always the cached one, never typed text.
			mEmailId.setHint(response.getEmailAddress());			
			mCity.setText(response.getCity());
		
			// Clears the country code hint on any focus change, gaining or losing, which also
			// empties the fallback onClick uses for an empty code.
			mCountryCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					mCountryCode.setHint("");
				}
			});
		}

	}

	/**
	 * Message-only dialog: Ok just dismisses it and nothing else happens.
	 */
	public void showRegistrationErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(message)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).show();
	}

	/**
	 * Hides the soft keyboard only when a focused view with a window token exists; otherwise it
	 * does nothing.
	 */
	public void closeKeyBoard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			mName = mUserName.getText().toString();
			mCode = mCountryCode.getText().toString();
			
			// Letters and whitespace only; the star also matches an empty name, which is why the
			// empty check comes first. "Ab Cd" passes, while "Ab-Cd" and "Ab1" fail.
			Pattern mpattern = Pattern.compile("^[a-zA-Z\\s]*$");
			Matcher mMatcher = mpattern.matcher(mName);
			
			// An empty field falls back to its hint text; if the focus listener has already
			// cleared the hint, mCode stays empty and the country code check below rejects it.
			if (mCode.length() == 0) {
				mCode =  (String) mCountryCode.getHint() ;
			}
			mMobile = mPhoneNo.getText().toString();
			mMailId = mEmailId.getHint().toString();
			if (mCity.getText() != null)
				mCityName = mCity.getText().toString();

			// Only the first failing check in this chain shows its toast; later checks are not run
			// until the user submits again.
			if (mName.length() == 0) {
				Toast.makeText(this, R.string.please_enter_user_name,
						Toast.LENGTH_SHORT).show();
				mUserName.requestFocus();
			} else if (!mMatcher.matches()) {
				Toast.makeText(this, "Please enter valid User Name.",
						Toast.LENGTH_SHORT).show();
				mUserName.requestFocus();
				}

			else if (mCode.length() == 0) {
				Toast.makeText(this, R.string.please_enter_country_code, Toast.LENGTH_SHORT)
						.show();
				mCountryCode.requestFocus();
			} else if (mPhoneNo.length() == 0) {
				Toast.makeText(this, R.string.please_enter_mobile_no,
						Toast.LENGTH_SHORT).show();
				mPhoneNo.requestFocus();
			}

			// validating phone number with -()+
			else if (!android.util.Patterns.PHONE.matcher(mMobile).matches()) {
				Toast.makeText(this, R.string.please_enter_valid_mobile_no,
						Toast.LENGTH_SHORT).show();
				mPhoneNo.requestFocus();
			}

			else if (mCode.equals("91")
					&& (mPhoneNo.length() < 6 || mPhoneNo.length() > 10)) {
				Toast.makeText(this, R.string.please_enter_valid_mobile_no,
						Toast.LENGTH_SHORT).show();
				mPhoneNo.requestFocus();
			}

			
			else {

				// A result of 0 shows the no-network message and sends nothing.
				int check = UtilityClass.checkNetwork(EditProfile.this);
				MitraLog.d("check", String.valueOf(check));
				if (check == 0) {
					UtilityClass.showNetworkNotAvailable(EditProfile.this);

				} else {

					// The singleton must be filled before execute, because the task builds its
					// form from it in the background step.
					EditProfileRequest request = EditProfileRequest
							.getInstance();
					request.setUserName(mName);
					request.setCountryCode(mCode);
					request.setMobileNo(mMobile);
					request.setCity(mCityName);
					request.setEmailAddress(mMailId);

					// The request id must match the checks in taskCompleted and in the task's
					// doInBackground; any other id sends nothing.
					EditProfileAsyncTask asyncTask = new EditProfileAsyncTask(
							this, taskCompleted,
							Constants.PROFILE_UPDATE_REQUEST_ID);
					asyncTask.execute();

				}
			}

			break;

		case R.id.cancel:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Listener passed to the task in place of this activity; it runs on the main thread after the
	 * progress dialog is dismissed and ignores results for other request ids.
	 */
	OnTaskCompleted taskCompleted = new OnTaskCompleted() {

		@Override
		public void handleResponse(Object result, int requestId) {
			if (requestId == Constants.PROFILE_UPDATE_REQUEST_ID) {
				// The task passes a String or null. Codes not listed show the generic failure.
				if (!TextUtils.isEmpty((CharSequence) result)) {
					String msg = null;
					// Success only shows a message; the one-argument dialog just closes, so the
					// user stays on this screen.
					if (result.equals("0")) {
						msg = "Your profile has been updated successfully.";
					} else if (result.equals("1")) {
						msg = "Parameters are missing .Please check and try again";
					} else if (result.equals("3")) {
						msg = "Country Code sent is not valid .Please enter a valid Country Code.";
					}

					else if (result.equals("4")) {
						msg = "Mobile Number sent is not valid .Please enter a valid Mobile Number";
					} else if (result.equals("9")) {
						msg = "Address is not valid. Please enter correct Address.";
					} else if (result.equals("10")) {
						msg = "City is not valid. Please enter valid city.";
					} else if (result.equals("11")) {
						msg = "Blood Donation Frequency is not valid.";
					} else {
						// Codes the registration screen knows, such as "2" or "8", are not mapped
						// here and get this generic text.
						msg = "Request is not successful. Please try again";
					}
					showRegistrationErrorDialog(msg);

				} else {
					// Null or empty result, including the null the task returns when a timeout
					// escapes its call.
					showRegistrationErrorDialog("Request is not successful. Please try again");
				}
			}
		}
	};

	// Responses are handled by taskCompleted
	@Override
	public void handleResponse(Object result, int requestId) {

	}

	/**
	 * Two-argument variant: Ok opens LoginScreenActivity and finishes this screen only when the
	 * code is "0".
	 */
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
								if (response.equals("0")) {
									Intent intent = new Intent(
											EditProfile.this,
											LoginScreenActivity.class);
									startActivity(intent);
									finish();
								}

							}
						}).show();
	}
}
