package com.quadalia.fightback.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.quadalia.fightback.LocationUtils.TrackLocationListener;
import com.quadalia.fightback.pojo.MitraLog;

/**
 * Tracks the position during an SOS with a TrackLocationListener, which sends the first alert when
 * SosFlags ask for it, or else each batch of fixes. The listener holds a partial wake lock through
 * acquireLock/releaseLock while it waits for the server, and stops this service through
 * stopService(); the home screen's "com.quadalia.stopService" broadcast stops it too.
 */
public class PollService extends Service {

	public static final String TAG = "PollService";
	private static final String STOP_SERVICE_ACTION = "com.quadalia.stopService";
	/**
	 * Minimum time between location updates, 10 s; no minimum distance.
	 */
	private static final long LOCATION_UPDATE_INTERVAL = 10 * 1000;

	private LocationManager mLocationManager;
	private TrackLocationListener mLocationListener;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MitraLog.i(TAG, "onCreate");
		IntentFilter filter = new IntentFilter(STOP_SERVICE_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mStopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mStopReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new TrackLocationListener(this, this);
		for (String provider : mLocationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue; // it repeats the other providers' fixes
			MitraLog.i(TAG, "location updates from " + provider);
			mLocationManager.requestLocationUpdates(provider, LOCATION_UPDATE_INTERVAL, 0, mLocationListener);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		MitraLog.i(TAG, "onDestroy");
		unregisterReceiver(mStopReceiver);
		mLocationManager.removeUpdates(mLocationListener);
		releaseLock();
		super.onDestroy();
	}

	public synchronized void acquireLock(Context context) {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MITRA:PollService");
		}
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
	}

	public synchronized void releaseLock() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}

	public void stopService() {
		MitraLog.i(TAG, "stopService");
		mLocationManager.removeUpdates(mLocationListener);
		releaseLock();
		stopSelf();
	}

	private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopService();
		}
	};
}
