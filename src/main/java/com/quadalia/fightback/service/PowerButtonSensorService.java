/*
 * Background service that treats screen on/off broadcasts as power-button presses and raises an
 * SOS after five of them, each within 3 s of the previous one. onCreate registers the receiver and
 * onDestroy unregisters it; START_STICKY asks the system to restart the service if it is killed.
 * When the count is reached and the network is up, the user is logged in and no SOS is already
 * flagged, it vibrates for 5 s, sets sos_in_progress and starts PollingService. The press count
 * and last event time live in fields, with lastTime static so it is shared by all instances in the
 * process.
 */
package com.quadalia.fightback.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.canvas.fightback.util.UtilityClass;
import com.syratix.fb.PollingService;

import java.util.Date;

public class PowerButtonSensorService extends Service {

    private long currentTime = 0;
    private long preVTime = 0;
    private long first_click_time = 0;
    private int MAX_TIME_DIFFERENCE_BETWEEN_CLICK = 3000;
    /**
     * Number of qualifying toggles needed to raise an alert.
     */
    private int MAX_CLICK_COUNT = 5;

    private int click = 0;
    private Handler handler = new Handler();
    /**
     * Static, so the gap check continues across service instances in the same process.
     */
    private static Date lastTime;
    private Integer pwcount = 0;
    private boolean scelapsed = false;
    Vibrator mVibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("MITRA", "servce oncreate");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Listening to both actions makes every press produce one broadcast, whether it turns the
        // screen off or on.
        registerReceiver(phonelockUnlockReceiver, filter);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("MITRA", "servce onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("MITRA", "servce onDestroy");
        // Pairs with the registration in onCreate.
        unregisterReceiver(phonelockUnlockReceiver);
    }

    BroadcastReceiver phonelockUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // First event seen: it counts as press 1 without any gap check.
            if(lastTime==null){
                lastTime = new Date();
                pwcount=pwcount+1;
                Log.e("MITRA","onReceive .... "+pwcount);
            }else{
                Date newTime = new Date();
                // Whole seconds by integer division, so a gap of 3.9 s becomes 3 and still counts.
                long diff = (newTime.getTime() - lastTime.getTime()) / 1000;
                // screen toggles up to 3 s apart count as consecutive presses
                if (diff<=3){
                    pwcount=pwcount+1;
                }else{
                    // A gap over 3 s restarts the sequence with this press as number 1.
                    pwcount = 1;
                }
                // Trace: toggles at 0, 1, 2, 3 and 4 s give counts 1 to 5, raising the alert on
                // the fifth.
                if(pwcount==MAX_CLICK_COUNT) {
                    Log.d("Robin : Alert raised from ", "Robin : Alert raised from Power button");
                    Log.e("Power Button Click tag", "onReceive...");

                    System.out.println("@@$$Inside Power SOS RAISED-->Power Sensor");

                    // Reset on every trigger, so the next burst needs five fresh presses even if
                    // no alert is sent below.
                    pwcount = 0;
                    scelapsed = true;
                    Log.e("MITRA", "onReceive .... " + pwcount);

                    Log.w("MITRA", "network available" + UtilityClass.isNetworkOnline(PowerButtonSensorService.this));
                    if(UtilityClass.isNetworkOnline(PowerButtonSensorService.this)){
                        Log.w("MITRA", "PowerButtonSensorService service running " + UtilityClass.isPollServiceRunning(PowerButtonSensorService.this));
                        if(UtilityClass.isUserLoggedIn(PowerButtonSensorService.this)){
                            // Skips the alert while an earlier SOS is still flagged as in
                            // progress.
                            if(!UtilityClass.getBooleanSharedPreference(getApplicationContext(), "sos_in_progress")) {
                                mVibrator.vibrate(5000);
                                // Set before starting the service, so another burst during this
                                // SOS does not start a second one.
                                UtilityClass.setSharedPreference(getApplicationContext(), "sos_in_progress", true);
                                Intent ipollIntent = new Intent(PowerButtonSensorService.this, PollingService.class);
                                startService(ipollIntent);
                            }
                        }
                    }
                }
                // Updated for every event after the first, including the triggering one.
                lastTime=newTime;
            }
        }
    };

}
