/*
 * Home-screen SOS widget. onUpdate wires each widget's sosButton to a broadcast for
 * LaunchWidgetActivity, which answers with an "update_widget" broadcast carrying STATUS true.
 * onReceive then shows the rescue image and asks InstantLocationUtil for a location; its callback,
 * locationDataUpdate, posts the alert on a background thread. The result comes back as another
 * "update_widget" with STATUS false, which restores the normal image: after 60 s through
 * AlarmManager when the server returns error code 2, immediately otherwise. Static fields carry
 * the context and location from the broadcast instance to the callback and its thread.
 */
package com.quadalia.wsa.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.LocationUtils.InstantLocationUtil;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.parser.AlertResponseParser;
import com.quadalia.fightback.pojo.MitraLog;
import com.syratix.fb.R;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppWidgetProvider extends android.appwidget.AppWidgetProvider implements InstantLocationUtil.LocationDataUpdate {

	static Location mLocation;
	static Context mContext;
	static AppWidgetManager provider;
	static int[] appWidget;

	public AppWidgetProvider() {

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The base class dispatches standard widget broadcasts, so APPWIDGET_UPDATE reaches
		// onUpdate through it.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mContext= context;


		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews remoteView = new RemoteViews(context.getPackageName(),R.layout.widget_view);
			Intent intent = new Intent(context,LaunchWidgetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and no flags for every widget id, so all widgets share one
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			remoteView.setOnClickPendingIntent(R.id.sosButton, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		mContext = context;

		if (intent.getAction().equals("update_widget")) {
			boolean updateRemoteViewStatus = intent.getBooleanExtra("STATUS", false);
			// Because the flag is set true here, the condition below depends only on STATUS.
			UtilityClass.setSharedPreference(context,"is_sos_raised_push_button",true);
			RemoteViews remoteView = new RemoteViews(context.getPackageName(),R.layout.widget_view);
			if (updateRemoteViewStatus && UtilityClass.getBooleanSharedPreference(context, "is_sos_raised_push_button")) {
				remoteView.setImageViewResource(R.id.sosButton,R.drawable.rescue_button);
				
				// Passing this makes locationDataUpdate the callback that sends the alert.
				InstantLocationUtil instantLocationUtil = new InstantLocationUtil(mContext, this);
	            instantLocationUtil.initialize();

			} else {

				remoteView.setImageViewResource(R.id.sosButton,R.drawable.sos_widget);
				UtilityClass.setSharedPreference(context,"is_sos_raised_push_button",true);
				System.out.println("SOS_RAISED from AppWidget Cancelled");
			}

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			// Applies the same views to every instance of this provider, not only the one clicked.
			widgetManager.updateAppWidget(new ComponentName(context, AppWidgetProvider.class), remoteView);
		}
	}


	@Override
	public void locationDataUpdate(Location location,
			LocationManager locationManager, LocationListener locationListener) {
		// Stored statically so the worker thread below can read it.
		mLocation = location;

		SharedPreferences pref = mContext.getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
		final String userId = pref.getString("USER_ID", null);

		// Stops updates after the first fix, so one click yields one post.
		locationManager.removeUpdates(locationListener);

			// Only posts if no alert was sent since LaunchWidgetActivity last cleared the flag;
			// the thread sets it on entry.
			if(!UtilityClass.getBooleanSharedPreference(mContext, "sos_clicked_or_not")){
				Thread mThread=new Thread(new Runnable() {
					public void run() {
						HttpClient httpClient = null;
						try {
							Log.d("Widget SOS Alert: ", "Widget SOS Alert: " + System.currentTimeMillis());
							UtilityClass.setSharedPreference(mContext,"sos_clicked_or_not",true);
							// With no location the alert is posted with 0 latitude, longitude and
							// accuracy.
							double latitude=0;
							double longitude=0;
							double accuracy =  0.0d;
							if(mLocation !=null){
								latitude = mLocation.getLatitude();
								 longitude = mLocation.getLongitude();
								 accuracy = mLocation.getAccuracy();
							}
							List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
									6);
							nameValuePair.add(new BasicNameValuePair("userId", userId));
							nameValuePair.add(new BasicNameValuePair("latitude",String.valueOf(latitude)));
							nameValuePair.add(new BasicNameValuePair("longitude",String.valueOf(longitude)));
							nameValuePair.add(new BasicNameValuePair("alerttype",String.valueOf(Constants.SOS_ALERT_TYPE)));
							nameValuePair.add(new BasicNameValuePair("apiuname","YOUR_API_USERNAME"));
							nameValuePair.add(new BasicNameValuePair("apiupass","YOUR_API_PASSWORD"));
							nameValuePair.add(new BasicNameValuePair("accuracy",String.valueOf(accuracy)));

							 StringBuilder responseString  = new StringBuilder();
							 HttpParams httpParameters = new BasicHttpParams(); 
							 // 60 s limits for both connecting and waiting for data.
							 HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); 
							 HttpConnectionParams.setSoTimeout(httpParameters, 60000);
							 HttpConnectionParams.setTcpNoDelay(httpParameters, true);
							 httpClient = new DefaultHttpClient(httpParameters); 
							 HttpPost httpPost = new HttpPost(Constants.URL_BASE + Constants.ALERT_URL); 
						      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair)); 
						      //Handles what is returned from the page 
						      HttpResponse response = httpClient.execute(httpPost); 
						      DataInputStream in = new DataInputStream(response.getEntity().getContent());
						      // read server response
						      String tempResult;
						      // Lines are joined without separators before parsing.
						      while ((tempResult = in.readLine()) != null){
						    	  MitraLog.i("MITRA", "tempResult"+tempResult);
						    	  responseString.append(tempResult);
						     }

							// Error code 2 is treated as success: sos_text_key is set true and the
							// widget reset is scheduled 60 s later; any other code sets it false
							// and resets the widget at once.
							if (AlertResponseParser.parse(responseString.toString()).getErrorCode() == 2) {
								UtilityClass
										.setSharedPreference(
												mContext,
												"sos_text_key",
												true);
								UtilityClass
										.setSharedPreference(
												mContext,
												"is_sos_raised_push_button",
												true);

								Intent alarmIntent = new Intent(
										mContext,
										AppWidgetProvider.class);
								alarmIntent
										.setAction("update_widget");
								alarmIntent
										.putExtra(
												"STATUS",
												false);
								alarmIntent
										.putExtra("RESULT", "SUCCESS");
								// Request code 20000 keeps this PendingIntent apart from the
								// code-0 one used for the same action and component, which would
								// otherwise be matched and reused.
								PendingIntent pendingIntent = PendingIntent
										.getBroadcast(
												mContext,
												20000,
												alarmIntent, 0);
								AlarmManager alarmManager = (AlarmManager) mContext
										.getSystemService(Context.ALARM_SERVICE);
								alarmManager
										.set(AlarmManager.RTC_WAKEUP,
												System.currentTimeMillis()
														+ 60 * 1000,
												pendingIntent);

								
											System.out.println("response not null");

							} else {
								UtilityClass
										.setSharedPreference(
												mContext,
												"sos_text_key",
												false);
								
										System.out.println("response not null");

								final Intent intentOne = new Intent(
										mContext,
										AppWidgetProvider.class);
								intentOne
										.setAction("update_widget");
								intentOne
										.putExtra("RESULT", "FAILURE");
								intentOne
										.putExtra("STATUS", false);

								// Code 0 with FLAG_UPDATE_CURRENT matches the PendingIntent from
								// LaunchWidgetActivity, so its extras are replaced with FAILURE
								// and STATUS false before sending.
								PendingIntent pendingIntent1 = PendingIntent
										.getBroadcast(
												mContext,
												0,
												intentOne,
												PendingIntent.FLAG_UPDATE_CURRENT);
								try {
									pendingIntent1
											.send();
								} catch (PendingIntent.CanceledException e) {
									e.printStackTrace();
								}
								
										
										
							}
							System.out.println("resultString"+responseString.toString());
							System.out.println("handler initialized");
							
						} catch (Exception e) {
							e.printStackTrace();
							UtilityClass.setSharedPreference(mContext, "sos_text_key", false);
							Intent failure = new Intent(mContext, AppWidgetProvider.class);
							failure.setAction("update_widget");
							failure.putExtra("RESULT", "FAILURE");
							failure.putExtra("STATUS", false);
							mContext.sendBroadcast(failure);
						} finally {
							// Runs on every path so the connection manager is released.
							if (httpClient != null) {
								httpClient.getConnectionManager().shutdown();
							}
						}
					}
				});
				mThread.start();
			    

			}		
						
	}

	
}
