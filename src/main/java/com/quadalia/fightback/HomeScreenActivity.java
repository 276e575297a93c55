/*
 * Runs the home screen around an SOS push button, an embedded news web page and a panel that
 * slides down to collapse and back up to expand. onCreate binds the views, offers to enable GPS,
 * registers a receiver for the app's own broadcasts, and starts the collapse and SOS-reset timers.
 * The shared preference "sos_in_progress" carries the SOS state. The push button sets it true and
 * opens PanicAlertActivity. onCreate and onResume read it to pick the disabled or enabled button
 * look. onAlertErrorSuccessResponse and the reset runnables write it false. Broadcasts then report
 * the outcome: closeTicket locks the button for 60 seconds, and showCancelButton re-enables it
 * with an error.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.LocationUtils.InstantLocationUtil;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.constants.SosFlags;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.UserDetailResponse;
import com.quadalia.fightback.service.PollService;
import com.syratix.fb.R;

/**
 * Button clicks from the layout come through onClick. The activity's own handleResponse and
 * locationDataUpdate do nothing, because profile responses go to the separate taskCompleted
 * listener.
 */
public class HomeScreenActivity extends Activity implements
		View.OnClickListener, InstantLocationUtil.LocationDataUpdate, OnTaskCompleted {
	
	/**
	 * Delay in milliseconds before the panel collapses by itself: 30000 ms is 30 seconds. It is
	 * armed once in onCreate and again after each manual expand.
	 */
	private static int COLLAPSE_TIME = 30000;
	Button mEditProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_fb_login);

		// Two fonts from assets: bold for the buttons, light for the text labels.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"roboto_bold.ttf");
		Typeface robotoLight = Typeface.createFromAsset(
				getAssets(), "roboto_light.ttf");
		
		mHelp = (Button) findViewById(R.id.helpView);
		mAddContacts = (Button) findViewById(R.id.addContactView);

		mFocusNewzWebView = (WebView) findViewById(R.id.focusNewzWebView);

		mFightbackView = (RelativeLayout) findViewById(R.id.fightbackView);
		mFeatureLayout = (LinearLayout) findViewById(R.id.featureLayout);
		
		mAddContacts.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		mCollapse = (RelativeLayout) findViewById(R.id.collapseFb);
		mExpand = (RelativeLayout) findViewById(R.id.expandFb);
		mEditProfile=(Button)findViewById(R.id.editProfile);
		mSOSText = (TextView) findViewById(R.id.sosText);
		mWomenSafety = (TextView) findViewById(R.id.womenSafety);
		mMobileApp = (TextView) findViewById(R.id.mobileApp);
		mAlertRaisedText=(TextView)findViewById(R.id.sosAlertRaisedText);

		mFocusProgressBar=(ProgressBar) findViewById(R.id.focusProgressBar);
		
		
       
		mEditProfile.setOnClickListener(this);
	
		mSOSText.setTypeface(robotoLight);

		mWomenSafety.setTypeface(robotoLight);
		mMobileApp.setTypeface(robotoLight);
		mAddContacts.setTypeface(face);
		mHelp.setTypeface(face);
		
		mEditProfile.setTypeface(face);
		mAlertRaisedText.setTypeface(robotoLight);
		mCollapse.setOnClickListener(this);
		mExpand.setOnClickListener(this);

		// Only shows a dialog when the GPS provider is off, so startup is otherwise uninterrupted.
		checkGPS();

		// registering receiver
		IntentFilter filter_values = new IntentFilter();
		filter_values.addAction("com.quadalia.hideText");
		filter_values.addAction("com.quadalia.finishHomeScreenActivity");
		filter_values.addAction("com.quadalia.resetUI");
		filter_values.addAction("com.quadalia.closeTicket");
		filter_values.addAction("com.quadalia.showCancelButton");
		filter_values.addAction("com.quadalia.cleanupHome");
		filter_values.addAction("com.quadalia.startPanicalert");
		mReceiver = new MReceiver();
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. Older versions pass a
		// package-scoped permission instead, so only senders holding that permission can deliver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter_values, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter_values, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		
		mPushBtn = (ImageView) findViewById(R.id.push_button);	
		mPushBtn.setOnClickListener(mPushBtnOnClickListener);
		
		// This intent is never started here; showExitDialog only tests it for null before
		// broadcasting the stop action.
		ipollIntent = new Intent(this,PollService.class);
		UtilityClass.isPollServiceRunning(HomeScreenActivity.this);
		
		// Restores the button state at startup, so an SOS still in progress keeps the button
		// locked. The else branch also writes the flag false, which is harmless when it already
		// was.
		if (UtilityClass.getBooleanSharedPreference(getApplicationContext(), "sos_in_progress"))
    		onSosAlertRaised();
    	else
    		onAlertErrorSuccessResponse();	
					
		// The client and JavaScript must be set before the first load so that navigation from the
		// start page is handled by MyWebClient.
		mFocusNewzWebView.setWebViewClient(new MyWebClient());
		mFocusNewzWebView.getSettings().setJavaScriptEnabled(true);
		loadFocusNewzUrl(HomeScreenActivity.this);

		// The collapse runnable fires after 30 s. sosRunnable fires once after 60 s and resets the
		// button whatever the SOS state is. enableDisableSosButton must exist before a closeTicket
		// broadcast arrives; receivers run on the main thread after onCreate returns, so it is set
		// by then.
		mHandler=new Handler();
		mHandler.postDelayed(runnable,COLLAPSE_TIME);
		mSosHandler = new Handler();
		mSosHandler.postDelayed(sosRunnable,1000*60);
		enableDisableSosButton = new Handler();
		mSosPowerHandler = new Handler();
		
	}

	/**
	 * Keeps web navigation inside the embedded view and shows the progress bar while a page loads.
	 */
	public class MyWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {


			// Shown on every intercepted navigation and hidden again in onPageFinished.
			mFocusProgressBar.setVisibility(View.VISIBLE);

			// Any URL starting with "http", which includes https, is loaded into this same view.
			// For other schemes the code only checks for WhatsApp and warns if it is absent; the
			// URL itself is not opened.
			if(url.startsWith("http") || url.startsWith("https")) {
				view.loadUrl(url);
			} else {
				boolean app_installed = whatAppInstalledOrNot("com.whatsapp");
				System.out.println("Inside ElsePart of shouldOverrideUrlLoading"+app_installed);
				if (app_installed == false) {
					new AlertDialog.Builder(HomeScreenActivity.this)
					.setMessage("WhatsApp is not Installed in this device, please install!")  
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {  

							dialog.dismiss();}
					})   
					.show(); 
				}
				else {
					System.out.println("WhatsApp is installed on your phone");
				}
			}
			// Returning true tells the WebView that this method has handled the navigation itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mFocusProgressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * A package lookup that throws NameNotFoundException means the package is not installed; any
	 * successful lookup counts as installed.
	 */
	public boolean whatAppInstalledOrNot(String uri) {
		PackageManager pm = getApplicationContext().getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		

		System.out.println("Inside whatAppInstalledOrNot"+app_installed);
		return app_installed;
	}
	
	/**
	 * The context is only checked for null; the page address is fixed.
	 */
	public void loadFocusNewzUrl(Context context){
		if(context!=null)
			mFocusNewzWebView.loadUrl("http://newsportal.example");

	}

	@Override
	public void onClick(View v) {
		
		// Every click, on whichever view, clears "sos_text_key" before the switch runs.
		UtilityClass.setSharedPreference(getApplicationContext(), "sos_text_key", false);

		switch (v.getId()) {
		
		// Contacts count as saved when the "contact_flag" key plus the user name is true in
		// CONTACT_PREF. If it is true the saved list opens, otherwise the picker. The SOS button
		// uses the same check.
		case R.id.addContactView: {
			String username = UtilityClass.getLoggedInUserName();
			SharedPreferences sharePref = getSharedPreferences("CONTACT_PREF", MODE_PRIVATE);
			boolean isContactSelected = sharePref.getBoolean("contact_flag"+username, false);
			Intent intent;
			if(isContactSelected)
				intent = new Intent(HomeScreenActivity.this,SelectedContacts.class);
			else
				intent = new Intent(HomeScreenActivity.this,ContactList.class);
			startActivity(intent);
		}
			break;
			
		case R.id.editProfile:
		    // Fetches the profile in the background; the result reaches taskCompleted with
		    // PROFILE_DATA_REQUEST_ID, and EditProfile opens only on a success code.
		    UserDetailAsyncTask asyncTask = new UserDetailAsyncTask(HomeScreenActivity.this, taskCompleted, Constants.PROFILE_DATA_REQUEST_ID);
			asyncTask.execute();
			break;
			
		case R.id.helpView: {
			Intent intent = new Intent(HomeScreenActivity.this,
					HelpActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.collapseFb:
			isFbViewCollapsed=true;
			mCollapse.setVisibility(View.GONE);
			// The height is read before the panel is hidden, so it still holds the laid-out size.
			// The expand branch reuses it to slide the panel back; for example, a height of 400
			// slides y from 0 to 400 and later from 400 to 0.
			mNavigationHeight = mFightbackView.getHeight();
			mFeatureLayout.setVisibility(View.GONE);

			mFightbackView.setVisibility(View.GONE);
			mPushBtn.setVisibility(View.GONE);
			// The selector tells onAnimationEnd which toggle to reveal once the slide finishes.
			selector = R.id.collapseFb;
			performTranslation(0, 0, 0, mNavigationHeight);
			break;

		case R.id.expandFb:
			isFbViewCollapsed=false;
			selector = R.id.expandFb;
			mFightbackView.setVisibility(View.VISIBLE);
			mFeatureLayout.setVisibility(View.VISIBLE);
			mPushBtn.setVisibility(View.VISIBLE);
			mExpand.setVisibility(View.GONE);
			performTranslation(0, 0, mNavigationHeight, 0);
			
			//call the run method to collapse layout after COLLAPSE_TIME
			mHandler.postDelayed(runnable,COLLAPSE_TIME);
			break;

		default:
			break;

		}
	}

	/**
	 * Animates mFightbackView over 1000 ms. fillAfter keeps it at the end position instead of
	 * snapping back.
	 */
	public void performTranslation(float fromX, float toX, float fromY,
			float toY) {
		mTranslateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		mTranslateAnimation.setDuration(1000);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the opposite toggle is revealed, so the user cannot restart the same
				// direction mid-slide.
				if (selector == R.id.collapseFb) {
					mExpand.setVisibility(View.VISIBLE);

				} else if (selector == R.id.expandFb) {
					mCollapse.setVisibility(View.VISIBLE);
				}
			}
		});
		mFightbackView.startAnimation(mTranslateAnimation);

	}


	private void checkGPS()
	{
      MitraLog.i("MITRA","checkGPS");
		LocationManager manager;
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		MitraLog.i("MITRA",""+manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		// Reads the GPS provider state only; network location is not considered.
		if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			showGPSDisabledAlertToUser();
		}
	}

	private void showGPSDisabledAlertToUser(){
     MitraLog.i("MITRA","showGPSDisabledAlertToUser");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
		.setCancelable(false)
		.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();
			}
		}).setPositiveButton("OK",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				// Records that the app itself turned GPS on, so the exit and error paths can turn
				// it off again.
				UtilityClass.turnGPSOn(HomeScreenActivity.this);
				UtilityClass.writeGPSPref(HomeScreenActivity.this,true);
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		MitraLog.e("MITRA","HomeScreenActivity onDestroy");
		if(mReceiver != null) {
			// Pairs with the registration in onCreate; without it the receiver would leak once the
			// activity is destroyed.
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Resets the two SOS flags on the shared SosFlags instance to -1.
	 */
	private void clearData() {
		SosFlags.getInstance().setAlert_type_raise(-1);
		SosFlags.getInstance().setSend_sos_alert_first(-1);
	}

	private class MReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An expired one-time password forces a full logout. It turns GPS off if the app had
			// turned it on, clears the flags and all preferences, then opens FirstScreenActivity
			// with CLEAR_TOP and NO_HISTORY.
			if (intent.getAction().equals("com.quadalia.finishHomeScreenActivity")) {
				MitraLog.d("MITRA","GetErrorReceiver true");
				new AlertDialog.Builder(HomeScreenActivity.this)
				.setTitle("Error")
				.setMessage("Your one time login password has been expired. "
						+ "Use Forgot Password option to reset your existing password.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if(UtilityClass.getGPSPref(HomeScreenActivity.this)) {
							UtilityClass.turnGPSOff(HomeScreenActivity.this);
							UtilityClass.writeGPSPref(HomeScreenActivity.this,false);
						}
						clearData();
						UtilityClass.clearAllPref(HomeScreenActivity.this);
						Intent intent = new Intent(HomeScreenActivity.this,FirstScreenActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						finish();		
						startActivity(intent);
					}
				}).show();
			} 
			else if(intent.getAction().equals("com.quadalia.resetUI")) {
				new AlertDialog.Builder(HomeScreenActivity.this)
				.setTitle("Error")
				.setMessage(" Alert is not raised. Please try after some time ")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if(UtilityClass.getGPSPref(HomeScreenActivity.this)) {
							UtilityClass.turnGPSOff(HomeScreenActivity.this);
							UtilityClass.writeGPSPref(HomeScreenActivity.this,false);
						}
						clearData();
						mPushBtn.setEnabled(true);
						UtilityClass.setSharedPreference(getApplicationContext(), "push_btn_state", "true");
					}
				}).show();
			}
			else if(intent.getAction().equals("com.quadalia.closeTicket")) {
			
				System.out.println("@@$$-->>Inside Close Ticket");
				disablePushButton();
					
			}
			
			else if(intent.getAction().equals("com.quadalia.showCancelButton")) {
			
				onAlertErrorSuccessResponse();
			    showRegistrationErrorDialog("SOS has not been raised. Please try again later.");
					
			}
				
			else if(intent.getAction().equals("com.quadalia.cleanupHome")) {
				MitraLog.e("MITRA","received  broadcast from com.quadalia.cleanupHome");
				// Lets another component close this screen through a broadcast.
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(event.getAction()==KeyEvent.ACTION_DOWN) {
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
			{
				// Back first walks the web page history; only when there is none does it ask to
				// exit. Both paths consume the key.
				if(mFocusNewzWebView.canGoBack()==true) {
					mFocusNewzWebView.goBack();
					return true;	
				}
				else{
					UtilityClass.showExitDialog(HomeScreenActivity.this);
					return true;
				}					
			}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * On Yes, broadcasts the stop-service action, turns GPS off if the app had turned it on,
	 * clears the SOS flags, then sends the task to the back and finishes. No does nothing.
	 */
	public void showExitDialog() {

		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage("Do you want to exit from the app ?")
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				if (ipollIntent != null) {
					Intent stopServiceIntent = new Intent();
					stopServiceIntent.setAction("com.quadalia.stopService");
					sendBroadcast(stopServiceIntent);
				} 
				if(UtilityClass.getGPSPref(HomeScreenActivity.this)) {
					UtilityClass.turnGPSOff(HomeScreenActivity.this);
					UtilityClass.writeGPSPref(HomeScreenActivity.this,false);
				}
				MitraLog.d("MITRA", "Exit called");
				clearData();
				moveTaskToBack(true);
				finish();
			}
		})
		.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
			

			}
		}).show();
	}
	
	/**
	 * A single-button message dialog used for both error and success notices.
	 */
	public void showRegistrationErrorDialog(String message) {

		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(message)
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void handleResponse(Object response, int requestId) {
		
	}
	
	/**
	 * A null response means the request failed. Code "0" means success and opens EditProfile; any
	 * other code shows the server's description.
	 */
	OnTaskCompleted taskCompleted = new OnTaskCompleted() {
		
		@Override
		public void handleResponse(Object response, int requestId) {
			if (requestId == Constants.PROFILE_DATA_REQUEST_ID) {
				if (response != null) {
					UserDetailResponse detailResponse = (UserDetailResponse) response;
					if (detailResponse.getCode().equals("0")) {
						Intent intent = new Intent(HomeScreenActivity.this,
								EditProfile.class);
						startActivity(intent);
					} else {
						showRegistrationErrorDialog(detailResponse.getDescription());
					}
				} else {
					showRegistrationErrorDialog(
							"Request is not successful. Please try again later.");
				}
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the flag on every return to the screen, so changes made while the activity was
		// in the background show up.
		if (UtilityClass.getBooleanSharedPreference(getApplicationContext(), "sos_in_progress"))
			onSosAlertRaised();
		else
			onAlertErrorSuccessResponse();
	}

	/**
	 * Only changes the views; the preference is left as it is.
	 */
	public void onSosAlertRaised() {
		mPushBtn.setEnabled(false);
		mPushBtn.setImageResource(R.drawable.sos_button_disable);
		mSOSText.setVisibility(View.GONE);
		mAlertRaisedText.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Restores the enabled look and writes the flag false, so the UI and the stored state match.
	 */
	public void onAlertErrorSuccessResponse() {
		mPushBtn.setEnabled(true);
		mPushBtn.setImageResource(R.drawable.sos_button);
		mSOSText.setVisibility(View.VISIBLE);
		mAlertRaisedText.setVisibility(View.GONE);
		UtilityClass.setSharedPreference(getApplicationContext(), "sos_in_progress", false);

	}
	
	@Override
	public void locationDataUpdate(final Location location,LocationManager lm,LocationListener lis) {
		
	}

	private void disablePushButton() {
		MitraLog.e("MITRA", "disable push button");
		
		onSosAlertRaised();
		showRegistrationErrorDialog("SOS has been raised successfully.");
		// The button stays locked for 60 s (1000*60 ms), after which enableDisableSosRunnable
		// unlocks it.
		enableDisableSosButton.postDelayed(enableDisableSosRunnable, 1000*60);
		
	}
	
	
	private ImageView mPushBtn;
	/**
	 * Set by a collapse and reused by the next expand.
	 */
	int mNavigationHeight;
	TranslateAnimation mTranslateAnimation;
	RelativeLayout mCollapse, mExpand;
	LinearLayout mFeatureLayout;
	WebView mFocusNewzWebView;
	TextView mSOSText, mWomenSafety, mMobileApp, mAlertRaisedText;
	Button mAddContacts,mHelp;
	private MReceiver mReceiver;
	RelativeLayout mFightbackView;
	private Intent ipollIntent;
	public ProgressDialog mBloodSearchDialog;
	private final int ALERT_REQUEST_CODE = 101;
	/**
	 * Starts at -1, so onAnimationEnd reveals nothing until a collapse or expand sets it.
	 */
	private int selector = -1;
	private boolean indicator = true;

	ProgressBar mFocusProgressBar;
	Location mLocation;
	WebViewClient webViewClient;
	
	Handler mHandler;
	Handler mSosHandler;
	Handler mSosPowerHandler;
	
	boolean isFbViewCollapsed=false;
	boolean isSosEnabled=true;
	
	private View.OnClickListener mPushBtnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// An SOS needs saved contacts, a network (checkNetwork returning 0 means none) and no
			// SOS already in progress. Otherwise the user sees a message, or nothing happens.
			String username = UtilityClass.getLoggedInUserName();
			SharedPreferences sharePref = getSharedPreferences("CONTACT_PREF", MODE_PRIVATE);
			boolean isContactSelected = sharePref.getBoolean("contact_flag"+username, false);
			if(isContactSelected) {
			    MitraLog.e("MITRA", "mPushBtn Onclick");
			
			    mAlertRaisedText.setVisibility(View.GONE);
			    mSOSText.setVisibility(View.VISIBLE);
			    int network_check = UtilityClass.checkNetwork(HomeScreenActivity.this);
			    if(network_check == 0) {
				   showRegistrationErrorDialog("Network not available. Please enable and try again later.");
				   return;
			    }
			    else if(!UtilityClass.getBooleanSharedPreference(getApplicationContext(), "sos_in_progress"))
			    {
				   // The flag is set before the launch, so a second tap while PanicAlertActivity
				   // opens starts nothing.
				   UtilityClass.setSharedPreference(HomeScreenActivity.this, "sos_in_progress", true);
				   Intent intent = new Intent(HomeScreenActivity.this, PanicAlertActivity.class);
				   startActivityForResult(intent,ALERT_REQUEST_CODE);	   
			    }
			}
			else {
				   showRegistrationErrorDialog("You have not saved the contacts. Please go to Add Contacts and save maximum 5 contacts.");
			}
	   
		}
	};
	
	// Collapses the fightback view after COLLAPSE_TIME if it is still expanded
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
	   Log.d("Collapse Expand Tag: ","Collapse Expand Tag: "+isFbViewCollapsed);
	 
	   // Unlike the collapse click, this leaves the feature layout and push button visible and
	   // only slides the panel.
	   if(isFbViewCollapsed==false) {
		mCollapse.setVisibility(View.GONE);
		mNavigationHeight = mFightbackView.getHeight();
		selector = R.id.collapseFb;
		performTranslation(0, 0, 0, mNavigationHeight);
		isFbViewCollapsed = true;
	}

		}
	};
	
	Runnable sosRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Posted once from onCreate: 60 s after the screen is created, the button is unlocked
			// and "sos_text_key" is cleared.
			onAlertErrorSuccessResponse();
			UtilityClass.setSharedPreference(getApplicationContext(), "sos_text_key", false);

		}
	};

	Runnable sosPowerRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Unlocks the button and clears the two power-button SOS preferences.
			onAlertErrorSuccessResponse();
			UtilityClass.setSharedPreference(getApplicationContext(), "Power Button Click tag", false);
			UtilityClass.setSharedPreference(getApplicationContext(), "is_sos_raised_push_button", false);

			
		}
	};
	
	Runnable enableDisableSosRunnable = new Runnable() {
		
		@Override
		public void run() {

			// Fires 60 s after a closeTicket broadcast and ends the locked state.
			onAlertErrorSuccessResponse();
			UtilityClass.setSharedPreference(getApplicationContext(), "sos_in_progress", false);

		}
	};
	
	Handler enableDisableSosButton;
}
