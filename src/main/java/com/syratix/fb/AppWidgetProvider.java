/*
 * Drives the SOS home-screen widget by attaching a click action to its button and switching the
 * button image as an alert starts or ends. A tap reaches the click receiver, which sends back an
 * "update_widget" broadcast. onReceive then uses shared-preference flags to decide whether to
 * start UpdateService, and that service later sends "update_widget" again to reset the button. The
 * "sos_in_progress" flag is the shared state that stops a repeated tap from starting a second
 * alert.
 */
package com.syratix.fb;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.RemoteViews;

import com.canvas.fightback.util.UtilityClass;

/**
 * Provider for fightback widget.
 *
 */
public class AppWidgetProvider extends android.appwidget.AppWidgetProvider {

	static Context mContext;
	static int[] appWidget;
	static AppWidgetManager provider;
	static Location mLocation;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mContext = context;
		final int N = appWidgetIds.length;		
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);
			Intent intent = new Intent(context, LaunchWidgetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with no flags gives every widget instance the same broadcast
			// PendingIntent, so all buttons reach the same receiver.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.sosButton, pi);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}				
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals("update_widget")) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);
			// STATUS true starts an alert only while "is_sos_raised_push_button" is false; when
			// that flag is set, the else branch runs and resets the button even though STATUS is
			// true.
			if(intent.getBooleanExtra("STATUS", false) == true 
					&& !UtilityClass.getBooleanSharedPreference(context, "is_sos_raised_push_button")) {				
				boolean flag = UtilityClass.getBooleanSharedPreference(context, "sos_in_progress");
				// While an alert is already running, no second UpdateService is started.
				if(!flag){
					remoteViews.setImageViewResource(R.id.sosButton, R.drawable.rescue_button);
					// Set before the service starts so that a tap arriving meanwhile sees the
					// flag.
					UtilityClass.setSharedPreference(context, "sos_in_progress", true);
					Intent i = new Intent(context, UpdateService.class);
					context.startService(i);					
				}
			} else {
				// Reached for STATUS false, sent by UpdateService when it finishes; restores the
				// idle image and lets a new alert start.
				remoteViews.setImageViewResource(R.id.sosButton, R.drawable.sos_widget);
				UtilityClass.setSharedPreference(context, "sos_in_progress", false);
				System.out.println("SOS_RAISED from AppWidget Cancelled");
				
			}			
			// Pushes the views to every instance of this widget rather than to a single id.
			ComponentName thiswidget = new ComponentName(context, AppWidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thiswidget, remoteViews);
		}
	}
}
