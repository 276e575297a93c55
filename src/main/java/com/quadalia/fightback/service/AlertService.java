package com.quadalia.fightback.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quadalia.fightback.ServiceExitPrompt;
import com.quadalia.fightback.pojo.MitraLog;

/**
 * The background tracking service started from WSADemo. While it runs, its alert timer opens
 * ServiceExitPrompt when ALERT_TIME has passed; resetTimer() starts that time again.
 */
public class AlertService extends Service {

	public static final String TAG = "AlertService";
	/**
	 * 5 * 60 * 1000 ms: the prompt asks every 5 minutes whether to go on tracking.
	 */
	private static final long ALERT_TIME = 5 * 60 * 1000;

	/**
	 * The running service, null when none runs.
	 */
	private static AlertService sRunningService;

	private Handler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MitraLog.i(TAG, "onCreate");
		mHandler = new Handler(Looper.getMainLooper());
		sRunningService = this;
		startTimer();
	}

	@Override
	public void onDestroy() {
		MitraLog.i(TAG, "onDestroy");
		mHandler.removeCallbacks(mAlertRunnable);
		sRunningService = null;
		super.onDestroy();
	}

	public static boolean isRunning() {
		return sRunningService != null;
	}

	public static void resetTimer() {
		if (sRunningService != null)
			sRunningService.startTimer();
	}

	private void startTimer() {
		mHandler.removeCallbacks(mAlertRunnable);
		mHandler.postDelayed(mAlertRunnable, ALERT_TIME);
	}

	private Runnable mAlertRunnable = new Runnable() {
		@Override
		public void run() {
			MitraLog.i(TAG, "alert time is over");
			Intent intent = new Intent(AlertService.this, ServiceExitPrompt.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
}
