/*
 * Runs the forgot-password request. The user enters an email and a mobile number, which are
 * checked locally and then against the network state. They are then posted as form fields to
 * Constants.FORGOT_PWD_URL on an AsyncTask, and the server's status-code reply is mapped to a
 * message dialog. The entered values live in fields that onClick sets before the task starts and
 * callingWebService reads on the background thread. Only a reply of "0" leads the dialog's Ok
 * button on to the login screen.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;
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

public class ForgotPassword extends Activity implements View.OnClickListener {

	String enteredEmailaddress;
	EditText mEmailId;
	EditText mMobileNo;
	String enteredMobileNo;
	Button mSubmit;
	Button mCancel;
	TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_screen);
		Typeface face = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
		Typeface mTypefaceLight = Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
		mEmailId = (EditText) findViewById(R.id.emailId);
		mMobileNo = (EditText) findViewById(R.id.mobileNo);
		mSubmit = (Button) findViewById(R.id.sumbit);
		mCancel = (Button) findViewById(R.id.cancel);
		mTitle = (TextView)findViewById(R.id.headerText);
		mTitle.setTypeface(face);
		
		mSubmit.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		
		mSubmit.setTypeface(face);
		mCancel.setTypeface(face);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sumbit) {	
			enteredEmailaddress = mEmailId.getText().toString();
			enteredMobileNo = mMobileNo.getText().toString();
			
			// Checks run in order and only the first failure is shown: empty email, bad email
			// format, empty number, bad phone format, then length.
			if (enteredEmailaddress.length() == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.please_enter_email_id, Toast.LENGTH_SHORT)
						.show();
			} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(enteredEmailaddress)
					.matches()) {
				Toast.makeText(getApplicationContext(),
						R.string.please_enter_valid_email_id, Toast.LENGTH_SHORT)
						.show();
			} else if (enteredMobileNo.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter Mobile Number", Toast.LENGTH_SHORT)
						.show();
			} else if (!android.util.Patterns.PHONE.matcher(enteredMobileNo)
					.matches()) {
				Toast.makeText(getApplicationContext(),
						"Please enter a valid Mobile Number", Toast.LENGTH_SHORT)
						.show();
			} else if (enteredMobileNo.length() < 6 || enteredMobileNo.length() > 10) {
				Toast.makeText(getApplicationContext(),
						"Mobile Number cannot be less than 6 or more than 10 ", Toast.LENGTH_SHORT)
						.show();
			}	else {

				// checking Network..........
				int check = UtilityClass.checkNetwork(this);
                MitraLog.d("check", String.valueOf(check));
				// A result of 0 from checkNetwork is treated as no connection, and no request is
				// sent.
				if (check == 0) {
					UtilityClass.showNetworkNotAvailable(this);
				}else {
					new ForgotPwdAsyncTask().execute();
				}
			}
		} else if (v.getId() == R.id.cancel) {
			finish();
		}
	}
	
	/**
	 * Shows a blocking progress dialog while the request runs. doInBackground performs the POST
	 * off the main thread, and onPostExecute turns the reply into a dialog.
	 */
	private class ForgotPwdAsyncTask extends AsyncTask<Void, Void, String> {

		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The trailing true and false make the dialog indeterminate and not cancelable, so the
			// user cannot dismiss it before the reply arrives.
			mDialog = ProgressDialog.show(ForgotPassword.this, "",
					"Wait a moment please", true, false);

		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null only if a timeout escapes callingWebService. Both null and an empty reply
			// take the generic failure branch below.
			String response = null;

			try {
				response = callingWebService();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			mDialog.dismiss();
			String msg = null;
			// Replies "0" to "5" each have their own message, and any other text gets the generic
			// one. For example, "4" produces the user-does-not-exist message.
			if (!TextUtils.isEmpty(response)) {
				if (response.equals("0")) {
					msg = "Password reset successfully. New Password has been sent to your registered Mobile Number.";					
				}else if (response.equals("1")) {
					msg = "Parameters are missing .Please check and try again";		
				}else if (response.equals("2")) {
					msg = "Email ID sent is not valid . Please enter valid Email ID";		
				}else if (response.equals("3")) {
					msg = "Mobile Number sent is not valid .Please enter a valid Mobile Number";		
				}else if (response.equals("4")) {
					msg = "User does not exist. Please enter valid Email Id and Mobile Number.";	
				}else if (response.equals("5")) {
					msg = "Password not reset, please try again.";	
				}else {
					msg = "Request is not successful. Please try again";
				}
				
				showRegistrationErrorDialog(msg, response);
            } else {
                // "-1" is passed so that the dialog's Ok does not navigate anywhere.
                showRegistrationErrorDialog("Request is not successful. Please try again",
                        "-1");
            }
	  }
		
	}
	
	
	/**
	 * response must not be null because Ok compares it. Both callers pass a non-null code, and
	 * only "0" moves on to LoginScreenActivity and closes this screen.
	 */
	public void showRegistrationErrorDialog(String message,final String response) {
        
		
        new AlertDialog.Builder(this).setTitle("")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();   
                        if(response.equals("0")){
                        	Intent intent = new Intent(ForgotPassword.this,LoginScreenActivity.class);
                        	startActivity(intent);
                        	finish();
                        }
                        
                    }

                }).show();
    }
	
	/**
	 * Creates a new client for each call and posts emailID and mobileNumber as a URL-encoded form.
	 * It returns the reply body with its lines joined, or an empty string if execution failed,
	 * since the broad catch below absorbs errors from execute and reading.
	 */
	private String callingWebService() throws ConnectTimeoutException, SocketTimeoutException {
        String url = Constants.FORGOT_PWD_URL;

        StringBuilder responseString = new StringBuilder();
        
        HttpClient client = UtilityClass.createHttpClient();
        
        HttpPost post = new HttpPost(url);

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
        nameValuePair.add(new BasicNameValuePair("emailID", enteredEmailaddress));
        nameValuePair.add(new BasicNameValuePair("mobileNumber", enteredMobileNo));
        
        try {
            // If encoding fails, the post is still sent, but without a body.
            post.setEntity(new UrlEncodedFormEntity(nameValuePair));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Execute HTTP Post Request
        try {
            HttpResponse response = client.execute(post);
            if (response != null) {
                       
                DataInputStream in =
                    new DataInputStream(response.getEntity().getContent());
                String tempResult = null;

                // Lines are appended without separators, so a body of "0" followed by a newline
                // becomes exactly "0" and matches the status check.
                while ((tempResult = in.readLine()) != null) {
                    MitraLog.i("MITRA", "tempResult  " + tempResult);
                    responseString.append(tempResult);
                }
           

            } 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block shuts down the per-call connection manager whether the request
            // succeeded or threw.
            client.getConnectionManager().shutdown();
        }
        return responseString.toString();
    }
	

}
