/*
 * Shows a splash layout with styled text for three seconds, then opens the screen named by the
 * "ActivityNametoLaunch" extra and closes itself. Only "FirstScreenActivity" and "FocusNewzMain"
 * are recognised, in any letter case. Any other value, or an intent with no extras, leaves the
 * splash on screen. onCreate creates the Handler, and onDestroy uses the same Handler to clear its
 * pending callbacks.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.syratix.fb.R;

public class OtherSplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.splash_other_screen);
				Bundle extras=getIntent().getExtras();
				if(extras!=null)
				{
					activityToLaunch=extras.getString("ActivityNametoLaunch");
				}
				Typeface face = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
				Typeface robotoLight=  Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
				withText = (TextView) findViewById(R.id.with);
				otherText = (TextView) findViewById(R.id.fightBackText2);
				apptagLine = (TextView) findViewById(R.id.appTagLine);
				fbTitle = (TextView) findViewById(R.id.fightBackText);
				focus_TagLine = (TextView) findViewById(R.id.focus_TagLine);
				tagLine2 = (TextView) findViewById(R.id.focus_TagLine2);
				otherText.setTypeface(robotoLight);
				withText.setTypeface(face);
				focus_TagLine.setTypeface(robotoLight);
				tagLine2.setTypeface(robotoLight);
				withText.setTypeface(face);
				fbTitle.setTypeface(face);
				apptagLine.setTypeface(robotoLight);
				handler = new Handler();
					// The runnable reads activityToLaunch 3000 ms later. Calling finish() after
					// each startActivity removes the splash from the back stack.
					handler.postDelayed(new Runnable() {
		       @Override
			   public void run() {
				   /* Create an intent that will start the main activity. */
				
		    	   if("FirstScreenActivity".equalsIgnoreCase(activityToLaunch))
		    	   {
		    		   Intent mainIntent = new Intent(OtherSplashScreen.this, FirstScreenActivity.class);
		    		   OtherSplashScreen.this.startActivity(mainIntent);
		    		   finish();
		    	   }
		    	   else if("FocusNewzMain".equalsIgnoreCase(activityToLaunch))
		    	   {
		    		   Intent mainIntent = new Intent(OtherSplashScreen.this, FocusNewzMain.class);
		    		   OtherSplashScreen.this.startActivity(mainIntent);
		    		   finish();
		    	   }
		    	
		
		    }
		
		     }, 3000);
}
		@Override
		protected void onDestroy() {
			// Passing null removes every pending runnable on this handler. Leaving the splash
			// early therefore cancels the delayed launch instead of starting a screen afterwards.
			handler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}
		TextView withText,otherText,apptagLine,fbTitle,focus_TagLine,tagLine2;
		String activityToLaunch;
		Handler handler;
}
