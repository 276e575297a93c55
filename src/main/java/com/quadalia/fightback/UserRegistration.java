/*
 * Collects the registration form and checks it on Submit in a fixed order: name, country code,
 * mobile, city, email, confirm email, password, retyped password. The first failure shows a toast,
 * moves focus to that field, and stops. When every check passes, the values go into the
 * RegistrationDetail singleton and ConfirmPassword is started. The country-code field's hint also
 * serves as its default value.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalia.fightback.pojo.RegistrationDetail;
import com.syratix.fb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegistration extends Activity implements View.OnClickListener {

	EditText mUserName;
	EditText mPhoneNo;
	EditText mEmailId;
	EditText mCity;
	EditText mPassword;
	EditText mReTypePassword;
	Button	mSubmit,mCancel;
	TextView mTitle;
	String mRegistrationResponse;
	private static final String TAG = UserRegistration.class.getName();

	/**
	 * Refilled from the views on each Submit, so they hold the values from the latest attempt.
	 */
	String mName,donateFreq,bloodGrp,mMailId,mCityName,mRetypepwd,mMobile,address,mPwd,confirmEmailId,mCode;
	TextView mCityText;
	TextView headerTitle;
	EditText mConfirmEmailId,mCountryCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_registration_page);
		
		/*********************
		 * set header title 
		 *********************/
		
		
		Typeface face = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
		Typeface lightface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		
		headerTitle = (TextView) findViewById(R.id.headerText);
		headerTitle.setTypeface(face);

		/*********************
		 * Get the references of elements 
		 *********************/
		mUserName = (EditText)findViewById(R.id.user_name);
		mCountryCode = (EditText)findViewById(R.id.country_code);
		mPhoneNo = (EditText)findViewById(R.id.mobile_no);
		mEmailId = (EditText)findViewById(R.id.email_id);
				
		mCity = (EditText)findViewById(R.id.city_name);
		
		mPassword = (EditText)findViewById(R.id.password);
		mReTypePassword = (EditText)findViewById(R.id.re_password);
		mSubmit = (Button)findViewById(R.id.submit);
		mCancel = (Button)findViewById(R.id.cancel);
		mTitle = (TextView)findViewById(R.id.headerText);
		mConfirmEmailId = (EditText)findViewById(R.id.confirm_email_id);

		mTitle.setTypeface(face);
		
		mSubmit.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		mSubmit.setTypeface(face);
		mCancel.setTypeface(face);
		
		// The hint is captured once, before any focus change, so the listener can restore it after
		// clearing it while the field has focus.
		final CharSequence defaultCode = mCountryCode.getHint();
		mCountryCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// the hint holds the default code that an empty field sends, so it comes back on leaving
				mCountryCode.setHint(hasFocus ? "" : defaultCode);
			}
		});
		
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		/**
		 * On click on Cancel exit 
		 */
		case R.id.cancel:
			finish();
			break;
			
		/**
		 * On Submit button click 
		 */	
		case R.id.submit:
			
			mName = mUserName.getText().toString();
			mCode = mCountryCode.getText().toString();
			// An empty field falls back to the hint. If the field still has focus when Submit is
			// tapped, the listener has already set the hint to "", so mCode stays empty and fails
			// the country-code check below.
			if(mCode.length() == 0){
				mCode = (String) mCountryCode.getHint();
			}
			
			mMobile = mPhoneNo.getText().toString();
			mMailId = mEmailId.getText().toString();
			
			if(mCity.getText() != null){
				mCityName = mCity.getText().toString();
			}
			
			mPwd = mPassword.getText().toString();
			mRetypepwd = mReTypePassword.getText().toString();
			confirmEmailId = mConfirmEmailId.getText().toString();
			
			Pattern pattern;
			Matcher matcher;
			// regular expression allowing only letters and whitespace.
			String NAME_PATTERN = "^[a-zA-Z\\s]*$";
			pattern = Pattern.compile(NAME_PATTERN);
			// The pattern allows only letters and whitespace: "Ana Lee" passes and "Ana2" fails.
			// An empty string also matches, which is why emptiness is checked first.
			matcher = pattern.matcher(mName);
			
			/**
			 * VALIDATE THE USER NAME 
			 */
			if(mName.length() == 0){
				Toast.makeText(this, R.string.please_enter_user_name, Toast.LENGTH_SHORT).show();
				mUserName.requestFocus();
				break;
			}
			else if(!matcher.matches()){
				Toast.makeText(this, "Please enter valid User Name.", Toast.LENGTH_SHORT).show();
				mUserName.requestFocus();
				break;
			}
			
			/**
			 * VALIDATE MOBILE NUMBER 
			 */
			if(mCode.length() == 0){
				Toast.makeText(this, R.string.please_enter_country_code, Toast.LENGTH_SHORT).show();
				mCountryCode.requestFocus();
				break;
			}else if(mCode.length() >= 2 && mCode.length() <= 3){
				
				if(mPhoneNo.length() == 0){
					Toast.makeText(this, R.string.please_enter_mobile_no, Toast.LENGTH_SHORT).show();
					mPhoneNo.requestFocus();
					break;
				}
				
			}else{
				Toast.makeText(this, R.string.please_enter_country_code, Toast.LENGTH_SHORT).show();
				mCountryCode.requestFocus();
				break;
			}
			
			
			
			// The mobile must match Patterns.PHONE and be exactly 10 characters long. All later
			// checks sit inside this branch, so a bad number is reported, through the else below,
			// only after the name and code pass.
			if(Patterns.PHONE.matcher(mMobile).matches() && mPhoneNo.length() == 10){
			
			/**
			 * VALIDATE THE CITY NAME
			 */
			if(mCityName!=	null && mCityName.length() == 0){
				Toast.makeText(this, R.string.please_enter_city_name, Toast.LENGTH_SHORT).show();
				mCity.requestFocus();
				break;
			}
			
			/**
			 * VALIDATE EMAIL ID 
			 */
			else if(mMailId.length() == 0){
				Toast.makeText(this, R.string.please_enter_email_id, Toast.LENGTH_SHORT).show();
				mEmailId.requestFocus();
				break;
			}
			else if(!(Patterns.EMAIL_ADDRESS.matcher(mMailId).matches())){
				Toast.makeText(this, R.string.please_enter_valid_email_id, Toast.LENGTH_SHORT).show();
				mEmailId.requestFocus();
				break;
			}
			
			/**
			 * VALIDATE EMAIL ID AGAIN
			 */
			else if(confirmEmailId.length() == 0){
				Toast.makeText(this, R.string.please_enter_email_id, Toast.LENGTH_SHORT).show();
				mConfirmEmailId.requestFocus();
				break;
			}
			else if(! (mMailId.equalsIgnoreCase(confirmEmailId) ) ){
				Toast.makeText(this, "Email Id does not match.", Toast.LENGTH_SHORT).show();
				mConfirmEmailId.requestFocus();
				break;
			}
			
			/**
			 * VALIDATE PASSWORD 
			 */
			else if(mPwd.length() == 0){
				Toast.makeText(this, R.string.please_enter_pwd, Toast.LENGTH_SHORT).show();
				mPassword.requestFocus();
				break;
			}
			
			/**
			 * VALIDATE MINIMUM PASSWORD LENGTH
			 */
			else if(mPwd.length() < 6){
				Toast.makeText(this, R.string.pwd_length_less_than_6, Toast.LENGTH_SHORT).show();
				mPassword.requestFocus();
				break;
			}
			
			/**
			 * VALIDATE RE-TYPED PASSWORD
			 */
			else if(mRetypepwd.length() == 0){
				Toast.makeText(this, R.string.please_retype_pwd, Toast.LENGTH_SHORT).show();
				mReTypePassword.requestFocus();
				break;
			}else if(!mPwd.equals(mRetypepwd)){
				Toast.makeText(this, R.string.password_does_not_match, Toast.LENGTH_SHORT).show();
				mReTypePassword.requestFocus();
				break;
			}
			
			
			/**
			 * IF ALL VALIDATION SUCCESS 
			 */
			RegistrationDetail instance = RegistrationDetail.getInstance();
			instance.setName(mName);
			instance.setMobileNo(mMobile);
			instance.setCity(mCityName);
			instance.setEmailId(mMailId);
			instance.setPassword(mPwd);
			instance.setCode(mCode);
			
			Intent intent = new Intent(this,ConfirmPassword.class);
			
			startActivity(intent);
				
			}else{
				Toast.makeText(this, R.string.please_enter_valid_mobile_no, Toast.LENGTH_SHORT).show();
				mPhoneNo.requestFocus();
				break;
			}
		// A successful submit falls through into this case, which only breaks.
		default:
			break;
		}
	}
	
	

}
