/*
 * Checks a login form, posts the credentials in the background and acts on the reply. onClick runs
 * the checks in a fixed order and, if all pass and the network check is nonzero, starts
 * LoginAsyncTask. That task reads the trimmed email_text and pwd fields that onClick has just
 * stored. It posts through sendLoginRequest and parses with LoginParser, then either saves the
 * user in shared preferences and opens the home screen, or shows an error whose text can hold a
 * tappable support address that opens a mail compose screen. The register and forgot-password
 * controls just open their screens, the latter only when a network is available.
 */
package com.quadalia.fightback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.parser.LoginParser;
import com.quadalia.fightback.pojo.LoginResponse;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.service.SensorListnerService;
import com.syratix.fb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class LoginScreenActivity extends Activity implements View.OnClickListener {

	private EditText email, password;
	private String pwd;
	private String email_text;
	private Button submit;
	private Button mRegister;
	TextView mTitle;
	private TextView mForgotPasswordView;
	static final String LOGIN_FAILED = "Login failed. Please try again later.\n\nHaving trouble in login, write to support@appservice.example.";
	static final String INCORRECT_COMBINATION = "The username, password combination you entered is incorrect. Please try again.\n\nHaving trouble in login, write to support@appservice.example.";
	static final String SUPPORT_EMAIL = "support@appservice.example";
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9+._%-+]{1,256}" + "@"
					+ "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" + ")+");
	public static final String LAT_LONG_SEP = ",";
	public static final String MULTI_LAT_LONG_SEP = ";";
	public static final String KEY_VAL_SEP = "=";
	public static final String PARAM_SEP = "&";
	private static final int PSWD_MIN_LENGTH = 6;
	private final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
	private final String GMAIL_CLASS_NAME = "com.google.android.gm.ComposeActivityGmail";
	public static final String REPORT_PROBLEM = "Report Problem";
	/**
	 * setLink builds this and showError passes it to the error dialog. It keeps its last value
	 * when a message holds no support address.
	 */
	SpannableString spannableString;
	
	// Google Cloud Messaging 
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String GCM_TAG = "GOOGLE CLOUD MESSAGING LOGS";
	String regId;
	String senderId = "YOUR_GCM_SENDER_ID";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"roboto_bold.ttf");
		Typeface robotoLight = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");
		email = (EditText) findViewById(R.id.userId);
		password = (EditText) findViewById(R.id.password);
		submit = (Button) findViewById(R.id.sumbit);
		mRegister = (Button) findViewById(R.id.register);
		mForgotPasswordView = (TextView) findViewById(R.id.forgot_password);
		mTitle=(TextView)findViewById(R.id.headerText);
		mTitle.setTypeface(face);
	
		// underline the text
		mForgotPasswordView.setPaintFlags(mForgotPasswordView.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		mForgotPasswordView.setTypeface(robotoLight);
		mForgotPasswordView.setOnClickListener(this);

		// LinkMovementMethod lets clickable spans in this view receive taps. The plain click
		// listener set above handles taps on the view as a whole.
		mForgotPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
		mForgotPasswordView.setLinksClickable(true);
		submit.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		submit.setTypeface(face);
		mRegister.setTypeface(face);
	}
	
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns true for an empty string or for one holding any whitespace as judged by
	 * Character.isWhitespace. "ab cd" returns true at index 2, while "abcdef" returns false.
	 */
	private boolean checkPasswordForSpace(String str) {
		if (!str.equalsIgnoreCase("")) {
			for (int i = 0; i < str.length(); i++) {
				if (Character.isWhitespace(str.charAt(i))) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Also returns true on an empty string, but finds whitespace with the regex class \s, which
	 * find() looks for anywhere in the string.
	 */
	private boolean checkPasswordForSpaceWithPattern(String str) {
		if (!str.equalsIgnoreCase("")) {
			Pattern pattern = Pattern.compile("\\s");
			Matcher matcher = pattern.matcher(str);
			return matcher.find();
		} else {
			return true;
		}

	}

	/**
	 * Returns null when sending fails with an I/O error, and otherwise whatever LoginParser.parse
	 * yields. onPostExecute treats null as the generic failure.
	 */
	private LoginResponse callingWebService(String email_text, String pwd) {
		LoginResponse login_res = null;
		try {
			login_res = LoginParser.parse(sendLoginRequest(email_text, pwd), this);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return login_res;
	}

	public void showHelp(View view) {
		Intent intent = new Intent(LoginScreenActivity.this, HelpActivity.class);
		startActivity(intent);
	}

	
	
	public void exit(View view) {
		UtilityClass.showExitDialog(this); 
	}
	
	/**
	 * reason 0 means a wrong email and password pair, and 1 an expired one-time password. Any
	 * other value, including the -1 passed for a null reply, gets the generic failure text.
	 */
	public void showError(int reason) {
		
		String msg ;
		if(reason==0)
			{
			msg=INCORRECT_COMBINATION;
			// The dialog's message view is looked up only after show(), when it exists. It is then
			// given LinkMovementMethod so that tapping the span calls sendMail.
			setLink(msg);
			((TextView) new AlertDialog.Builder(this)
				   .setTitle("Error")
				    .setMessage(spannableString)
				    
				    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				      @Override
					public void onClick(DialogInterface dialog, int which) {
				      }

				      })
				    
				    .show().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

		}
		else
			if(reason==1)
			{
				msg = "Your one time login password has been expired. Use Forgot Password option to reset your existing password.";
				// This message holds no support address, so setLink leaves spannableString
				// unchanged and the dialog shows the plain string with no link.
				setLink(msg);
				new AlertDialog.Builder(this)
				   .setTitle("Error")
				    .setMessage(msg)
				    
				    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				      @Override
					public void onClick(DialogInterface dialog, int which) {
				      }

				      })
				    
				    .show();

			}
			else
			{
				msg =LOGIN_FAILED;
				setLink(msg);
				((TextView) new AlertDialog.Builder(this)
				   .setTitle("Error")
				    .setMessage(spannableString)
				    
				    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				      @Override
					public void onClick(DialogInterface dialog, int which) {
				      }

				      })
				    
				    .show().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}
		
		
	}

	/**
	 * Marks the support address inside msg with two spans over the same range: InternalURLSpan,
	 * whose click calls sendMail through supportMailListener, and URLSpanCustomColor, which paints
	 * the text black. If the address starts at index 40, both spans cover 40 up to 40 plus its
	 * length, end excluded.
	 */
	private void setLink(String msg)
	{
		
	// indexOf returns -1 when the address is absent, and then no span is built.
	int startIndex=msg.indexOf(SUPPORT_EMAIL);
	if(startIndex != -1)
	{
		int linkTextLength = SUPPORT_EMAIL.length();
		Resources res = getResources();
		spannableString = new SpannableString(msg);
		spannableString.setSpan(new InternalURLSpan(supportMailListener),startIndex, startIndex+linkTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		URLSpanCustomColor span = new URLSpanCustomColor(msg,res.getColor(android.R.color.black));
		spannableString.setSpan(span, startIndex, startIndex+linkTextLength, 0);
		
	}
	
	}
	private View.OnClickListener supportMailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMail();    
        }
    };
	 @Override
	 protected void onResume()
	 {
		 super.onResume();
	 }
	// opens email client
	public void sendMail() {
		Log.i("Send email", "");
		String[] TO = { SUPPORT_EMAIL };

		// The intent goes straight to the component named by GMAIL_PACKAGE_NAME and
		// GMAIL_CLASS_NAME, with the support address as recipient and REPORT_PROBLEM as subject.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setType("plain/text");
		sendIntent.setClassName(GMAIL_PACKAGE_NAME, GMAIL_CLASS_NAME);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, REPORT_PROBLEM);
		startActivity(sendIntent);

	}
	/**
	 * Saves the user id, the login status and the trimmed email from email_text in the private
	 * "com.quadalia.mitra" preferences. Each value is written by its own commit, which writes to
	 * disk before returning.
	 */
	public void writePref(String user_id, int status) {
        SharedPreferences prefs = getSharedPreferences("com.quadalia.mitra", MODE_PRIVATE);
        
        prefs.edit().putString("USER_ID",user_id).commit();
        prefs.edit().putInt("STATUS",status).commit();   
        prefs.edit().putString("USER_NAME",email_text).commit();
        
	}
	private class LoginAsyncTask extends AsyncTask<Void, Void, LoginResponse> {
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The two booleans make the dialog indeterminate and not cancelable, so the user
			// cannot dismiss it while the request runs. onPostExecute dismisses it.
			mDialog = ProgressDialog.show(LoginScreenActivity.this, "Login in",
					"Wait a moment please", true, false);
		}

		@Override
		protected LoginResponse doInBackground(Void... params) {
			// Runs off the main thread and reads the email_text and pwd fields that onClick stored
			// just before calling execute.
			return callingWebService(email_text, pwd);
		}

		@Override
		protected void onPostExecute(LoginResponse login_res) {
			super.onPostExecute(login_res);
			mDialog.dismiss();
				
				// The user id is saved whenever any reply arrives, even a failed one, and in that
				// case it may be null.
				if(login_res!=null)
				{
			UtilityClass.setLoginUserId(LoginScreenActivity.this, login_res.getUserId());
				}
				
		 // Success needs all three: a reply, a nonzero status and a user id. A reply with status 1
		 // and a null id, for example, falls to the error branch with its reason.
		 if (login_res != null && login_res.getStatus() != 0 && login_res.getUserId() != null) {
					
					UtilityClass.setLoggedInUserName(email_text);
				// Sets two app flags for the screens that follow: add_fb_feature on and
				// continue_with_news off.
				UtilityClass.setSharedPreference(getApplicationContext(), "add_fb_feature", true); 
				UtilityClass.setSharedPreference(getApplicationContext(), "continue_with_news", false);

					gotoHomeScreen(login_res);

				} else if (login_res == null) {
					// no response from the server: show the generic failure message
					showError(-1);
				} else {
					MitraLog.d("response", "" + login_res.getReason());
					showError(login_res.getReason());
				
				}
			
			
		}

	}

	/**
	 * Saves the login first, then opens the home screen with FLAG_ACTIVITY_CLEAR_TOP, which closes
	 * any activities above an existing home screen in the task. It then starts
	 * SensorListnerService and finishes this activity, so Back does not return to the login.
	 */
	private void gotoHomeScreen(LoginResponse response) {
		writePref(response.getUserId(),response.getStatus());
		Intent returnIntent = new Intent(this,HomeScreenActivity.class);
		returnIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(returnIntent);
		Intent startListenerService = new Intent(LoginScreenActivity.this,SensorListnerService.class);
		startService(startListenerService);
		finish();
	}

	private String sendLoginRequest(String valUserId, String valPwd) throws ClientProtocolException, IOException {

		String strCommand = "validatelogin1.php";

			// The endpoint name is appended to Constants.URL_BASE.
			String url = Constants.URL_BASE + strCommand;
			// the login goes as a POST form, so the password stays out of the URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Five form fields go out: the user's email and password, two fixed API account
			// fields, and defaultflag set to "0".
			nameValuePairs.add(new BasicNameValuePair("email", valUserId));
			nameValuePairs.add(new BasicNameValuePair("password", valPwd));
			nameValuePairs.add(new BasicNameValuePair("apiuname", "API_USER_NAME_PLACEHOLDER"));
			nameValuePairs.add(new BasicNameValuePair("apiupass", "API_PASSWORD_PLACEHOLDER"));
			nameValuePairs.add(new BasicNameValuePair("defaultflag", "0"));

			MitraLog.i("MITRA", strCommand);

		// Whatever UtilityClass.doPost returns is handed by callingWebService to
		// LoginParser.parse.
		return UtilityClass.doPost(url, nameValuePairs);

	}

	@Override
	public void onClick(View v) {


		// For submit, the checks run in order, and the first one that fails shows a toast and
		// breaks. Every path in that case ends in break, so it never falls into the register case.
		switch (v.getId()) {
		case R.id.sumbit:
			pwd = password.getText().toString();
			email_text = email.getText().toString();
			// The untrimmed password is kept so that an all-space password passes the empty test
			// below but trims to "". checkPasswordForSpace then rejects that as a space. "   " has
			// length 3 untrimmed and 0 trimmed.
			String pwdWithSpace=pwd;
			pwd = pwd.trim();
			email_text = email_text.trim();
			if ((email_text.length() == 0) && (pwd.length() == 0)){
				Toast.makeText(this, R.string.please_enter_all_details, Toast.LENGTH_SHORT).show();
				
				break;
				
			}
			else
				{
				if(email_text.length()==0){
					Toast.makeText(this, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
					
					break;
				}
				else
				
				{
					// An empty email and a malformed one both get the same enter_valid_email
					// toast.
					if(!checkEmail(email_text.trim())){
						Toast.makeText(this, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
						break;
					}
				else
						{
					
					if(pwdWithSpace.length() == 0){
						Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
						
						
						break;
						
					}
					else
					
					{
					{
						
						// After trimming, only inner whitespace is left to catch, as in "ab cd12".
						if(checkPasswordForSpace(pwd)){
							Toast.makeText(this, R.string.space_not_allowed, Toast.LENGTH_SHORT).show();
							
							break;
						}
						else
						
						{
							
						// PSWD_MIN_LENGTH is 6, so "abc12" (5 characters) is rejected and "abc123"
						// passes.
						if(pwd.length() < PSWD_MIN_LENGTH)
						{
							Toast.makeText(this, R.string.password_should_contain_minimum_1_characters, Toast.LENGTH_SHORT).show();
							
							
							break;
						}
						else
							
							{
							
								// A result of 0 from checkNetwork is taken as no connection. Any
								// other value lets the login start.
								int check=UtilityClass.checkNetwork(this);
								MitraLog.d("check", check+"");
								if(check==0)
								{
									UtilityClass.showNetworkNotAvailable(this);
									break;
								}
								
							new LoginAsyncTask().execute();
							break;
							}
						}
					}
					}
						}
				}
			}

		case R.id.register:
			Intent intent = new Intent(LoginScreenActivity.this, UserRegistration.class);
			startActivity(intent);
			break;
			
		case R.id.forgot_password: 
			 // Forgot password also needs a connection and uses the same zero check before opening
			 // ForgotPassword.
			 int check=UtilityClass.checkNetwork(this);
				MitraLog.d("check", check+"");
				if(check==0)
				{
					UtilityClass.showNetworkNotAvailable(this);
					break;
				}
				Intent forgotIntent = new Intent(LoginScreenActivity.this, ForgotPassword.class);
				startActivity(forgotIntent);
			break;
		}

	}

	/**
	 * Applies URLSpan's default link styling and then replaces the color with the one passed in.
	 * setLink passes the whole message as its URL.
	 */
	public class URLSpanCustomColor extends URLSpan
	{
		int color;

		public URLSpanCustomColor(String url, int c) 
		{
			super(url);
			color = c;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(color);
		}

	}

	/**
	 * Draws the text in the paint's link color without an underline, and forwards each tap to the
	 * given listener rather than opening a URL.
	 */
	public class InternalURLSpan extends ClickableSpan
	{

	    View.OnClickListener mListener;

	    public InternalURLSpan(View.OnClickListener listener) 
	    {
	        mListener = listener;
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) 
	    {
	        ds.setColor(ds.linkColor);
	        ds.setUnderlineText(false);
	    }

	    @Override
	    public void onClick(View widget) 
	    {
	        mListener.onClick(widget);
	    }

	}
}
