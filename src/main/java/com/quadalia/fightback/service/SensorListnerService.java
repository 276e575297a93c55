/*
 * Registers a receiver for screen-on and screen-off broadcasts when created and removes it when
 * destroyed; each such event counts as one power-button press. A press no more than
 * MAX_TIME_DIFFERENCE_BETWEEN_CLICK after the previous one extends the run, and a longer gap
 * restarts it at 1. When the run reaches MAX_CLICK_COUNT, the receiver sets two SOS flags and
 * starts a text-message SOS unless one is already being sent.
 */
package com.quadalia.fightback.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.LocationUtils.PositionProvider;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;

/**
 * Started by the login. While a user is logged in it counts quick screen on/off events (each
 * within MAX_TIME_DIFFERENCE_BETWEEN_CLICK of the previous one); the fifth raises the SOS by text
 * message through a new PositionProvider. The count is kept in the app's preferences.
 */
public class SensorListnerService extends Service {

	public static final String TAG = "SensorListnerService";
	private static final long MAX_TIME_DIFFERENCE_BETWEEN_CLICK = 3000;
	private static final int MAX_CLICK_COUNT = 5;

	/**
	 * Elapsed time of the previous counted press; 0 means none yet. It lives only in memory, so
	 * after the service is recreated the next press always starts a new run, even though the
	 * stored count survives.
	 */
	private long lastClickTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MitraLog.i(TAG, "onCreate");
		// These two actions reach only receivers registered at runtime, so counting lasts exactly
		// as long as this service.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOnOffReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which brings
		// the receiver back.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		MitraLog.i(TAG, "onDestroy");
		unregisterReceiver(screenOnOffReceiver);
		super.onDestroy();
	}

	BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While logged out, presses are ignored completely: neither the stored count nor
			// lastClickTime changes.
			if (!UtilityClass.isUserLoggedIn(SensorListnerService.this))
				return;

			SharedPreferences clickPref = getSharedPreferences(Constants.POWER_BUTTON_CLICK_KEY_TAG, MODE_PRIVATE);
			int clickCount = clickPref.getInt(Constants.POWER_BUTTON_CLICK_VALUE_TAG, 0);
			// elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so gaps
			// measured while the screen is off stay correct.
			long now = SystemClock.elapsedRealtime();
			// Example: presses at 1000, 3500, 6500 and 10000 ms give counts 1, 2, 3 (the 3000 ms
			// gap still counts because the test is <=), then 1 again after the 3500 ms gap.
			if (lastClickTime != 0 && now - lastClickTime <= MAX_TIME_DIFFERENCE_BETWEEN_CLICK)
				clickCount = clickCount + 1;
			else
				clickCount = 1;
			lastClickTime = now;
			MitraLog.i(TAG, "power button click " + clickCount);

			if (clickCount >= MAX_CLICK_COUNT) {
				// Storing 0 means the next press becomes 1 whether or not it comes quickly, so a
				// new SOS needs five fresh presses.
				clickCount = 0;
				UtilityClass.setSharedPreference(SensorListnerService.this, Constants.POWER_BUTTON_CLICK_TAG, true);
				UtilityClass.setSharedPreference(SensorListnerService.this, Constants.POWER_BUTTON_SOS_RAISED, true);
				// The flags above are set every time; only the creation of a second
				// PositionProvider is skipped while one is still sending.
				if (!PositionProvider.isSMSSosSending) {
					MitraLog.i(TAG, "raising SOS by text message");
					new PositionProvider(SensorListnerService.this);
				}
			}
			// commit writes synchronously, so the count is stored before the next broadcast reads
			// it.
			clickPref.edit().putInt(Constants.POWER_BUTTON_CLICK_VALUE_TAG, clickCount).commit();
		}
	};
}
