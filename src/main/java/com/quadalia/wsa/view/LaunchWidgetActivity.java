/*
 * BroadcastReceiver targeted by the widget's sosButton. It clears sos_clicked_or_not so the next
 * location callback may post an alert, then opens the login screen when no USER_ID is stored, or
 * otherwise sends "update_widget" with STATUS true to AppWidgetProvider to start the SOS flow.
 */
package com.quadalia.wsa.view;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.LoginScreenActivity;

public class LaunchWidgetActivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = context.getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
		String userId = pref.getString("USER_ID", null);
		// Cleared on every tap, before the login check, so a later tap after login can still post.
		UtilityClass.setSharedPreference(context,"sos_clicked_or_not",false);
		if (userId == null) {
			Intent loginIntent = new Intent(context,
					LoginScreenActivity.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);

		} else {
			final Intent intent1  = new Intent(context, AppWidgetProvider.class);
			intent1.setAction("update_widget");
			intent1.putExtra("STATUS", true);

			// Request code 0 with FLAG_UPDATE_CURRENT is shared with AppWidgetProvider's immediate
			// failure path; each send overwrites that PendingIntent's extras, here with STATUS
			// true.
			PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
				    0,intent1,PendingIntent.FLAG_UPDATE_CURRENT);
			
			try {
					pendingIntent1.send();
				} catch (PendingIntent.CanceledException e) {

					e.printStackTrace();
				}					
		}
	}

}
