/*
 * Shows a web page in a WebView, with an overlay panel that slides down by its own height and back
 * up. The panel collapses by itself 30 seconds after launch or after the last expand, or at once
 * when the collapse control is tapped; the expand control brings it back. Three fields carry the
 * state between the click handler, the delayed runnable and the animation listener:
 * isFbViewCollapsed, selector (which toggle to reveal when an animation ends) and
 * mNavigationHeight (the slide distance). Links load inside the same WebView, and Back walks the
 * page history before offering to exit.
 */
package com.quadalia.fightback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.canvas.fightback.util.UtilityClass;
import com.syratix.fb.R;

@SuppressLint("SetJavaScriptEnabled")
public class FocusNewzMain extends Activity implements View.OnClickListener{
	
	 WebView mFocusNewzWebView;
	 RelativeLayout mFightbackView;
	 RelativeLayout mCollapse;
	 RelativeLayout mExpand;
	 WebViewClient webViewClient;
	 TranslateAnimation mTranslateAnimation;
	 Button mAddThisFeature;
	 int mNavigationHeight;
	 ProgressBar mFocusProgressBar;
	 Handler mHandler ;
		
		/**
		 * Holds the id of the last toggle pressed; the starting value -1 matches neither branch in
		 * onAnimationEnd, so nothing is revealed before the first toggle.
		 */
		private int selector = -1;
		private boolean indicator = true;
		boolean isFbViewCollapsed = false;
			
		 /**
		  * Delay in milliseconds before the automatic collapse: 30000 ms is 30 seconds.
		  */
		 private static int COLLAPSE_TIME = 30000;
	 
	 /**
	  * Runs the automatic collapse. It does nothing if the user already collapsed the panel, so it
	  * never slides it down a second time.
	  */
	 Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (!isFbViewCollapsed){
					mCollapse.setVisibility(View.GONE);
					// The height is captured before sliding because expand later uses it as the
					// starting offset to slide the panel back up.
					mNavigationHeight=mFightbackView.getHeight();
					selector = R.id.collapseFb;
					performTranslation(0.0F, 0.0F, 0.0F, mNavigationHeight);
					isFbViewCollapsed=true;
				}
				
			}
		};
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.launch_focus_newz);
		 
		 mFocusNewzWebView = (WebView) findViewById(R.id.focusNewzWebView);
		 mFightbackView = (RelativeLayout) findViewById(R.id.fightbackView);
		 mCollapse = (RelativeLayout) findViewById(R.id.collapseFb);
		 mExpand = (RelativeLayout) findViewById(R.id.expandFb);
		 mAddThisFeature =(Button)findViewById(R.id.addThisFeature);
		 mFocusProgressBar =(ProgressBar)findViewById(R.id.focusProgressBar);
		 
		 mCollapse.setOnClickListener(this);
		 mExpand.setOnClickListener(this);
		 mAddThisFeature.setOnClickListener(this);
			mFocusNewzWebView.setWebViewClient(new MyWebClient());
			mFocusNewzWebView.getSettings().setJavaScriptEnabled(true);
			loadFocusNewzUrl(this);
			
			  mHandler = new Handler();
	            // Schedules the first automatic collapse; each expand reschedules it.
	            mHandler.postDelayed(runnable, COLLAPSE_TIME);
		 
	 }		
	 
	 @Override
	 public void onResume(){
		 super.onResume();
	 }

	 @Override
	 protected void onDestroy() {
		 // Drops any pending collapse so the runnable cannot touch the views after the activity is
		 // gone.
		 mHandler.removeCallbacks(runnable);
		 super.onDestroy();
	 }
	
	 public void loadFocusNewzUrl(Context context){
			// The context is only checked for null; a fixed address is always loaded.
			if(context!=null){
				mFocusNewzWebView.loadUrl("http://news-portal.example");
			}
		}
	 
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap collapses the panel at once and sets the flag first, which stops a later run
			// of the delayed runnable from collapsing it again.
			case R.id.collapseFb:				
				isFbViewCollapsed=true;
				mCollapse.setVisibility(View.GONE);
				mFightbackView.setVisibility(View.GONE);
				// getHeight still returns the last laid-out height here, because layout has not
				// run again since the visibility change.
				mNavigationHeight=mFightbackView.getHeight();
				selector = R.id.collapseFb;
				performTranslation(0.0F, 0.0F, 0.0F, mNavigationHeight);				
				break;
			// Slides the panel from the stored offset back to zero. For example, a collapsed
			// height of 120 px animates y from 120 to 0.
			case R.id.expandFb:
				isFbViewCollapsed=false;
				selector = R.id.expandFb;
				mFightbackView.setVisibility(View.VISIBLE);
				mExpand.setVisibility(View.GONE);
				performTranslation(0.0F, 0.0F, mNavigationHeight, 0.0F);
				// Removing before posting leaves only one pending collapse, timed 30 seconds from
				// this tap.
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, COLLAPSE_TIME);
				break;
			  case R.id.addThisFeature:
			        
			        // This activity is not finished, so Back from FirstScreenActivity returns
			        // here.
			        Intent intent = new Intent(this, FirstScreenActivity.class);             
		            startActivity(intent);
		            
			  break;

			default:
				break;
			}
		}
		/**
		 * Builds a fresh 1000 ms translation each time. setFillAfter keeps the panel at its end
		 * position. When the animation ends, the listener shows the opposite toggle chosen by
		 * selector: expand after a collapse, collapse after an expand.
		 */
		public void performTranslation(float fromXDelta, float toXDelta,
				float fromYDelta, float toYDelta) {
			mTranslateAnimation = new TranslateAnimation(fromXDelta, toXDelta,
					fromYDelta, toYDelta);
			mTranslateAnimation.setDuration(1000);
			mTranslateAnimation.setFillAfter(true);
			mTranslateAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
                              				
							if (selector == R.id.collapseFb) {
								mExpand.setVisibility(View.VISIBLE);
							} else if (selector == R.id.expandFb) {
								mCollapse.setVisibility(View.VISIBLE);
							}
						}
					});
			mFightbackView.startAnimation(mTranslateAnimation);
		}

		public class MyWebClient extends WebViewClient {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The bar is shown for every intercepted link and hidden again in onPageFinished
				// once the page is done.
				mFocusProgressBar.setVisibility(View.VISIBLE);
				// Any url beginning with http, which includes https, is loaded in this same
				// WebView; other schemes fall to the else branch.
				if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
				}
				else {
					// no page loads for a non-web link, so the bar shown above is hidden again
					mFocusProgressBar.setVisibility(View.GONE);
					// For a non-web link, the only action is to check whether the package with
					// this fixed name is installed. The user sees a dialog only when it is
					// missing; otherwise the check is just printed.
					boolean appInstalledOrNot = whatAppInstalledOrNot("com.whatsapp");
					System.out
							.println("Inside ElsePart of shouldOverrideUrlLoading"
									+ appInstalledOrNot);
					if (!appInstalledOrNot) {
						new AlertDialog.Builder(FocusNewzMain.this)
								.setMessage(
										"WhatApp is not Installed in this device")
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										}).show();
					} else {
						System.out
								.println("WhatApp is installed on your phone");
					}
				}
				// Returning true tells the WebView the app has handled the url itself, for both
				// branches.
				return true;
			}

			/**
			 * getPackageInfo throws NameNotFoundException when the package is absent, which is how
			 * the false result is produced.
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

				System.out.println("Inside whatAppInstalledOrNot"
						+ app_installed);
				return app_installed;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mFocusProgressBar.setVisibility(View.GONE);
	  
			}
		}				
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		// Only key-down events are handled, so the matching key-up goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:				
				// Back first steps through the WebView history; at the first page it shows the
				// shared exit dialog instead. Both paths consume the key.
				if(mFocusNewzWebView.canGoBack()) {
					mFocusNewzWebView.goBack();
					status = true;
				} else {					
					UtilityClass.showExitDialog(FocusNewzMain.this);
					status = true;
				}
				break;

			default:
				break;
			}
		
		} 		
		// Keys that were not consumed fall through to the default Activity handling.
		if(status)
			return status;
		else
			return super.onKeyDown(keyCode, event);
	}
	
		
		/**
		 * On Yes the task moves to the background and this activity finishes; No only closes the
		 * dialog.
		 */
		public void showExitDialog(){
			
				new AlertDialog.Builder(this)
		   .setTitle("")
		   .setMessage("Do you want to exit from the app ?")
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) { 
		    	   moveTaskToBack(true);       	   
		           finish();
		       }
		   })
		   .setNegativeButton("No", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) { 
		          dialog.dismiss(); 
		       }
		   })
		   .show();
	            
		}	  
	

}
