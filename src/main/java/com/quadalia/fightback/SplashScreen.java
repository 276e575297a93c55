/*
 * Decides at launch where the user goes. An "EXIT" extra closes the screen at once. Otherwise two
 * boolean shared preferences either forward the user to OtherSplashScreen, naming the next screen
 * as a string, or show the splash layout with three image buttons. Choosing to continue to news on
 * that layout stores a preference, so later launches skip the layout.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.syratix.fb.R;

public class SplashScreen extends Activity implements View.OnClickListener  {

	TextView apptagLine;
	TextView fbTitle;
	TextView tagLine2;
	TextView text2,withText;
	ImageView mAddFbFeature,mContinueFocusNewz,mAboutFb;
	TextView focus_TagLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra defaults to false when it is absent, so a normal launch goes on to the
		// preference checks. Finishing without calling setContentView ends the activity with
		// nothing drawn.
		boolean exitBoolValue = getIntent().getBooleanExtra("EXIT", false);

		if(exitBoolValue){
			finish();
		}else{

			// "add_fb_feature" is checked before "continue_with_news", so when both are true the
			// FirstScreenActivity route wins. Finishing after forwarding keeps this screen out of
			// the back stack.
			if(UtilityClass.getBooleanSharedPreference(getApplicationContext(), "add_fb_feature")){
				Log.d("Focus Newfs Activity: ", "Focus News Activity: add this feature" + UtilityClass.getBooleanSharedPreference(getApplicationContext(), "add_fb_feature"));

				Intent intent = new Intent(SplashScreen.this,OtherSplashScreen.class);
				intent.putExtra("ActivityNametoLaunch", "FirstScreenActivity");
				startActivity(intent);	
				finish();
			}else{
				if(UtilityClass.getBooleanSharedPreference(getApplicationContext(), "continue_with_news")){
					Log.d("Focus News Activity: ", "Focus News Activity: Continue News " + UtilityClass.getBooleanSharedPreference(getApplicationContext(), "add_fb_feature"));

						Intent intent = new Intent(SplashScreen.this,OtherSplashScreen.class);
						intent.putExtra("ActivityNametoLaunch", "FocusNewzMain");
						startActivity(intent);
						finish();
				}else{
					// Views and click listeners are bound only in this branch, so onClick can fire
					// only when neither preference is set.
					setContentView(R.layout.splash_screen);
					Typeface face = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
					Typeface lightface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");

					apptagLine = (TextView)findViewById(R.id.appTagLine);
					fbTitle = (TextView)findViewById(R.id.fightBackText);
					focus_TagLine = (TextView)findViewById(R.id.focus_TagLine);
					tagLine2 = (TextView)findViewById(R.id.focus_TagLine2);
					withText = (TextView)findViewById(R.id.with);
					text2 = (TextView)findViewById(R.id.fightBackText2);

					focus_TagLine.setTypeface(lightface);
					tagLine2.setTypeface(lightface);

					withText.setTypeface(face);
					fbTitle.setTypeface(face);

					apptagLine.setTypeface(lightface);
					text2.setTypeface(lightface);

					mAddFbFeature = (ImageView) findViewById(R.id.addThisFeature);
					mContinueFocusNewz = (ImageView) findViewById(R.id.continueToNewz);
					mAboutFb = (ImageView) findViewById(R.id.aboutFb);


					mAddFbFeature.setOnClickListener(this);
					mContinueFocusNewz.setOnClickListener(this);
					mAboutFb.setOnClickListener(this);

				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;

		switch (v.getId()) {
		case R.id.addThisFeature:

			intent = new Intent(SplashScreen.this,FirstScreenActivity.class);
			startActivity(intent);

			break;

		case R.id.continueToNewz:
			// Setting the flag before leaving makes the next launch take the continue_with_news
			// branch in onCreate. No case here finishes the splash, so back returns to it.
			UtilityClass.setSharedPreference(getApplicationContext(), "continue_with_news", true);
			intent = new Intent(SplashScreen.this,FocusNewzMain.class);
			startActivity(intent);		
			break;

		case R.id.aboutFb:
			// Unlike the other two buttons, this one changes no preference; it only passes
			// "AboutFb" under the "LinkLaunch" extra.
			intent = new Intent(SplashScreen.this,LoadTermsAndCondLink.class);
			intent.putExtra("LinkLaunch", "AboutFb");
			startActivity(intent);
			break;		
		}
	}

}
