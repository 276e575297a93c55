package com.quadalia.fightback;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syratix.fb.R;

/**
 * Activity that shows the dialog with the exit app option for the user.
 */
public class ExitAppDialogActivity extends Activity {
	private Button mPosButton;
	private Button mNegButton;
	/**
	 * Static, so it outlives this activity. It is set to 1 by the positive button and reset to 0
	 * in initializeUI each time the dialog is created.
	 */
	public static int exitApp = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_app_alert_dialog);
		initializeUI();
		mPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitApp =1; 
				Log.d("In ExitApp Pos- ",exitApp+"");
			}

		});
		mNegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("In ExitApp Neg- ",exitApp+"");
				finish();
				// The negative button leaves exitApp at 0 and also clears the contacts retained by
				// ContactList.
				ContactList.clearRetainedContacts(); 
			}

		});
	}

	private void initializeUI() {
		mPosButton = (Button) findViewById(R.id.positive_but);
		mNegButton = (Button) findViewById(R.id.negative_but);
		exitApp = 0;
	}
}
