/*
 * Tests two home-screen SOS widgets: the fb package's provider, which hands the alert to
 * UpdateService, and the wsa view package's provider, which sends it without a service the test
 * has to run. Each test places one widget through the shadow AppWidgetManager, taps its SOS image,
 * runs any queued service by hand and waits on the shared backend. It then checks the image shown,
 * the backend's alerts and the reset alarm. The Launcher shadow and the receiver pruning in
 * widget() make provider updates reach the view under test.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.canvas.fightback.util.UtilityClass;
import com.syratix.fb.R;
import com.syratix.fb.UpdateService;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest {

	/** A launcher redraws every widget of a provider named in updateAppWidget(ComponentName, ..). */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the id-based overload with every id of that provider, so views pushed by
			// ComponentName reach the widget made in widget().
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;

	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric hands an explicit broadcast to every receiver whose filter has its action; a device
	 * hands it to the named provider only.
	 */
	private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof android.appwidget.AppWidgetProvider
					&& w.broadcastReceiver.getClass() != provider) {
				// Only other widget providers are unregistered; the named provider keeps its
				// receiver.
				app.unregisterReceiver(w.broadcastReceiver);
			}
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget instantiates the provider with the widget_view layout, and the SOS image
		// button is looked up inside the rendered view.
		return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(provider, R.layout.widget_view))
				.findViewById(R.id.sosButton);
	}

	private static int shown(View button) {
		// Resource id the button's current drawable was made from: rescue_button after a tap,
		// sos_widget when idle or reset.
		return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Peeking leaves the alarm scheduled, so repeated calls see the same one; null when none
		// is set.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void syratixWidgetSendsTheAlertAndResetsAfterAMinute() {
		String id = SosTest.login(app, "widget@example.com");
		SosTest.fix(app, 19.076, 72.8777);
		View button = widget(com.syratix.fb.AppWidgetProvider.class);
		button.performClick();
		// Runs the tap's broadcast, which switches the image and queues UpdateService.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.rescue_button, shown(button));
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// The reset alarm is set only after a successful alert, so its appearance signals that the
		// backend can be checked.
		TestBackend.idleUntil(() -> alarm() != null);
		Map<String, String> sent = SosTest.alertsOf(id).get(0);
		assertEquals("19.076", sent.get("latitude"));
		assertEquals("72.8777", sent.get("longitude"));
		// The alarm fires an "update_widget" broadcast with STATUS false.
		Intent reset = shadowOf(alarm().operation).getSavedIntent();
		assertEquals("update_widget", reset.getAction());
		assertFalse(reset.getBooleanExtra("STATUS", true));
		// At least 59 s ahead, leaving room for the real time spent between setting the alarm and
		// this check.
		assertTrue(alarm().triggerAtTime >= System.currentTimeMillis() + 59000);
	}

	@Test
	public void syratixWidgetWithoutNetworkLoginOrAcceptanceSaysSo() {
		View button = widget(com.syratix.fb.AppWidgetProvider.class);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without a login, a tap opens the login screen instead of sending.
		assertEquals(LoginScreenActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		SosTest.login(app, "widgetfail@example.com");
		// Logged in under an id the backend does not know. The current network is saved so the
		// third step can restore it.
		app.getSharedPreferences("com.quadalia.mitra", 0).edit().putString("USER_ID", "999999").commit();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the tap shows a toast and queues no service.
		assertEquals("Network not available. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		network.setActiveNetworkInfo(online);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// Back online, the unknown id makes the backend refuse. The image returns to sos_widget,
		// the flag is cleared and no reset alarm is left.
		TestBackend.idleUntil(() -> shown(button) == R.drawable.sos_widget);
		assertFalse(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
		assertNull(alarm());
	}

	/**
	 * Logs in, taps the fb widget, runs UpdateService and waits for the reset alarm, then returns
	 * the latitude of the first alert sent for that user.
	 */
	private String syratixAlert(String email) {
		String id = SosTest.login(app, email);
		widget(com.syratix.fb.AppWidgetProvider.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		TestBackend.idleUntil(() -> alarm() != null);
		return SosTest.alertsOf(id).get(0).get("latitude");
	}

	@Test
	public void syratixWidgetOnACdmaPhoneSendsTheFix() {
		SosTest.fix(app, 19.2, 72.9);
		SosTest.cdma(app);
		// The GPS fix is sent even with the CDMA cell set.
		assertEquals("19.2", syratixAlert("widgetcdma@example.com"));
	}

	@Test
	public void syratixWidgetWithLocationOffStillSendsTheAlert() {
		SosTest.locationOff(app);
		assertEquals("0.0", syratixAlert("widgetoff@example.com"));
	}

	@Test
	public void wsaWidgetTakesAFixAndPostsTheAlert() throws Exception {
		String id = SosTest.login(app, "wsawidget@example.com");
		SosTest.fix(app, 28.6139, 77.209);
		View button = widget(com.quadalia.wsa.view.AppWidgetProvider.class);
		// a fresh process: the tap's broadcast arrives before any onUpdate
		Field context = com.quadalia.wsa.view.AppWidgetProvider.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		// No service is run here: the wsa provider sends the alert itself, and the wait covers
		// both the alert and its reset alarm.
		button.performClick();
		TestBackend.idleUntil(() -> !SosTest.alertsOf(id).isEmpty() && alarm() != null);
		assertEquals(R.drawable.rescue_button, shown(button));
		Map<String, String> sent = SosTest.alertsOf(id).get(0);
		// The backend records which endpoint received each alert.
		assertEquals("receivepacket_focus.php", sent.get("endpoint"));
		assertEquals("28.6139", sent.get("latitude"));
		assertEquals("77.209", sent.get("longitude"));
	}

	@Test
	public void wsaWidgetWhoseAlertGetsNoAnswerShowsTheButtonAgain() {
		SosTest.login(app, "wsadrop@example.com");
		View button = widget(com.quadalia.wsa.view.AppWidgetProvider.class);
		// With dropping on, the tap gets no answer. The wait ends once the "sos_clicked_or_not"
		// preference is set and the image is back to sos_widget, and no reset alarm may remain.
		// The finally block restores the shared backend.
		TestBackend.get().dropRequests = true;
		try {
			button.performClick();
			TestBackend.idleUntil(() -> UtilityClass.getBooleanSharedPreference(app, "sos_clicked_or_not")
					&& shown(button) == R.drawable.sos_widget);
		} finally {
			TestBackend.get().dropRequests = false;
		}
		assertNull(alarm());
	}
}
