/*
 * Runs a six-second on-screen countdown before an alert goes out, and lets the user stop it.
 * AlertCountDownTimer ticks each second and lowers the shared counter. When it finishes, it sets
 * the result, marks the timer as finished in shared preferences, starts PollingService if the
 * network is online, and closes. The stop button cancels the same timer, returns RESULT_CANCELED,
 * clears the "sos_in_progress" flag, stops PollingService and closes.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.pojo.MitraLog;
import com.syratix.fb.PollingService;
import com.syratix.fb.R;

public class PanicAlertActivity extends Activity{
	/**
	 * A total run of 6000 ms, with a tick every 1000 ms.
	 */
	private final long startTime = 6 * 1000;
	private final long interval = 1 * 1000;
	private Intent ipollIntent;
	/**
	 * Starts at 6 and drops by one on each tick, so the first onTick shows 5.
	 */
	private int counter = 6;  
	private Button mButtonStop;
	private TextView mTimerTextView;
	TextView mTitle,mSubHeading;
	private AlertCountDownTimer countDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_alert_dialog);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"roboto_bold.ttf");
		Typeface robotoLight = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");
		mTitle=(TextView) findViewById(R.id.headerText);
		mTitle.setTypeface(face);
		mSubHeading=(TextView) findViewById(R.id.loginTitle);
		mSubHeading.setTypeface(robotoLight);
		mTimerTextView=(TextView) findViewById(R.id.timer_text);
		mButtonStop=(Button) findViewById(R.id.cancel_button);
		mButtonStop.setOnClickListener(mButtonStopListener);
		mButtonStop.setTypeface(face);
		countDownTimer = new AlertCountDownTimer(startTime, interval);
		countDownTimer.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public class AlertCountDownTimer extends CountDownTimer
	{
		public AlertCountDownTimer(long startTime, long interval) 
		{
			super(startTime, interval);
		}
	
	@Override
	public void onFinish() 
	{
		//polling web service
		mTimerTextView.setText(String.valueOf(counter));
		// A caller that started this screen for a result receives RESULT_OK when the countdown
		// runs out without being stopped.
		setResult(RESULT_OK);
		MitraLog.d("MITRA","AlertCountDownTimer Finish");
		UtilityClass.setSharedPreference(PanicAlertActivity.this,"is_sos_canceled","panic_timer_finish");
		// With no connection the service is not started, but the preference above has still been
		// written.
		if (UtilityClass.isNetworkOnline(PanicAlertActivity.this)) 
		{				// polling on data connection
			ipollIntent = new Intent(PanicAlertActivity.this, PollingService.class);
			startService(ipollIntent);
			
		}
		finish();
			
	}

	@Override
	public void onTick(long millisUntilFinished) 
	{
		counter--;
		MitraLog.d("MITRA","countervalue"+counter);
		mTimerTextView.setText(String.valueOf(counter));
	}
	}
	
	View.OnClickListener mButtonStopListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MitraLog.w("Nina ", "cancle alert onclick");
			// Cancelling the timer first keeps onFinish from firing after the user has stopped the
			// alert.
			countDownTimer.cancel();
			setResult(RESULT_CANCELED);
			UtilityClass.setSharedPreference(PanicAlertActivity.this,"sos_in_progress",false);
			stopService(new Intent(PanicAlertActivity.this, PollingService.class));
			finish();
		}
	};
}
