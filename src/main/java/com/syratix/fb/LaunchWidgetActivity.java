/*
 * Handles a widget tap by checking the network and the stored user id, then either showing a
 * toast, opening the login screen, or asking the widget provider to start an alert.
 */
package com.syratix.fb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.LoginScreenActivity;

/**
 * Receiver for onClick of Widget.
 *
 */
public class LaunchWidgetActivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {
		SharedPreferences sPref = context.getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
		String userId = sPref.getString("USER_ID", null);
		// Cleared on every tap; the alert task sets it back to true once it runs.
		UtilityClass.setSharedPreference(context, "sos_clicked_or_not", false);
		int network_check = UtilityClass.checkNetwork(context);
		// A result of 0 means no network, so nothing else happens.
		if (network_check == 0) {
			Toast.makeText(context, "Network not available. Please try again later.",
					Toast.LENGTH_LONG).show();			
		} else {
			if (null == userId) {
				Intent intent = new Intent(context, LoginScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			} else {
				Intent addIntent = new Intent(context, AppWidgetProvider.class);
				addIntent.setAction("update_widget");
				addIntent.putExtra("STATUS", true);
				// Same target, action and request code as UpdateService's failure broadcast, so
				// both share one PendingIntent; FLAG_UPDATE_CURRENT sets its STATUS extra to true
				// for this send.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
						0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e1) {
					e1.printStackTrace();
				}
			}			
		}
	}
}
