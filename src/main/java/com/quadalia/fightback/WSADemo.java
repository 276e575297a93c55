package com.quadalia.fightback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.canvas.fightback.util.NewUtilityClass;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.service.AlertService;
import com.syratix.fb.R;

/**
 * The tracking screen. Start begins tracking with AlertService and the button reads "Stop"; stop
 * ends it. Exit while AlertService runs asks through ServiceExitPrompt, else closes the screen.
 * The start button is static because ServiceExitPrompt resets it when it stops the service.
 */
public class WSADemo extends Activity implements View.OnClickListener {

	public static final String TAG = "WSADemo";
	public static Button mStartBtn;
	private Button mExitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout_new);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			NewUtilityClass.setIMSI(telephonyManager.getSubscriberId());
		} catch (SecurityException e) {
			MitraLog.e(TAG, "IMSI not readable " + e);
			NewUtilityClass.setIMSI(null);
		}

		mStartBtn = (Button) findViewById(R.id.start_button_main);
		mExitBtn = (Button) findViewById(R.id.exit_main);
		mStartBtn.setOnClickListener(this);
		mExitBtn.setOnClickListener(this);
		if (AlertService.isRunning())
			showStopButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_button_main:
			Intent serviceIntent = new Intent(this, AlertService.class);
			if (AlertService.isRunning()) {
				stopService(serviceIntent);
				mStartBtn.setText("Start");
				mStartBtn.setBackgroundResource(R.drawable.btn_active);
			} else {
				startService(serviceIntent);
				showStopButton();
			}
			break;

		case R.id.exit_main:
			if (AlertService.isRunning())
				startActivity(new Intent(this, ServiceExitPrompt.class));
			else
				finish();
			break;
		}
	}

	private void showStopButton() {
		mStartBtn.setText("Stop");
		mStartBtn.setBackgroundResource(R.drawable.btn_inactive);
	}
}
