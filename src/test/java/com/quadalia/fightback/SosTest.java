/*
 * Drives the app's SOS flows under Robolectric against the shared backend from TestBackend, then
 * checks what the backend recorded and what the screens showed. Static helpers prepare the device
 * (a login with the contact flag, a simulated GPS fix, a CDMA cell, location off), and WidgetTest
 * reuses them. Private helpers walk the home button, the five-second countdown screen and the
 * PollingService run whose result dialog ends each flow. Power-button tests feed alternating
 * screen broadcasts to the sensor services. Tracking tests drive PollService through SosFlags, a
 * singleton whose fields the tests set and reset themselves.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.LocationUtils.TrackLocationListener;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.constants.SosFlags;
import com.quadalia.fightback.service.PollService;
import com.quadalia.fightback.service.PowerButtonSensorService;
import com.quadalia.fightback.service.SensorListnerService;
import com.syratix.fb.PollingService;
import com.syratix.fb.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SosTest {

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
	 * Logs in through TestBackend and also sets the per-email "contact_flag" preference. Without
	 * that flag a press on SOS shows the no-contacts dialog instead of starting the countdown, as
	 * withoutContactsOrNetworkHomeSaysSoAndSendsNothing shows. Returns the backend's user id.
	 */
	static String login(Context app, String email) {
		String id = TestBackend.loginAs(app, email);
		app.getSharedPreferences("CONTACT_PREF", 0).edit().putBoolean("contact_flag" + email, true).commit();
		return id;
	}

	/**
	 * Feeds one GPS location to the shadow LocationManager, stamped with the current wall-clock
	 * and elapsed-realtime clocks and an accuracy of 5. The coordinates come back from the backend
	 * as strings, e.g. 18.5204 is asserted as "18.5204".
	 */
	static void fix(Context app, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/**
	 * Reports an empty CDMA cell location, so no GSM cell id is available; the tests then expect
	 * the alert to carry the GPS fix.
	 */
	static void cdma(Context app) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
	}

	/**
	 * With location disabled in the shadow manager, the tests expect the alert to go out with
	 * latitude "0.0".
	 */
	static void locationOff(Context app) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
	}

	/**
	 * Scans every alert the backend recorded and keeps those whose "userId" field equals userId,
	 * in recording order. Returns an empty list when none match, so get(0) on it fails the test.
	 */
	static List<Map<String, String>> alertsOf(String userId) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : TestBackend.get().alerts()) {
			if (userId.equals(a.get("userId"))) {
				out.add(a);
			}
		}
		return out;
	}

	/**
	 * Message of the latest AlertDialog, or null when no dialog has been shown. A dialog with a
	 * null message yields the string "null" through String.valueOf.
	 */
	private static String dialogText() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Builds and resumes a fresh HomeScreenActivity and taps its SOS button. The returned activity
	 * lets callers inspect what it started and the button's enabled state.
	 */
	private HomeScreenActivity pressSos() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.push_button).performClick();
		return home;
	}

	/**
	 * Fails unless the home screen started PanicAlertActivity, then launches that activity with
	 * the same intent. A null intent, meaning nothing was started, also fails here.
	 */
	private PanicAlertActivity countdown(HomeScreenActivity home) {
		Intent panic = shadowOf(home).getNextStartedActivity();
		assertEquals(PanicAlertActivity.class.getName(), panic.getComponent().getClassName());
		PanicAlertActivity alert = Robolectric.buildActivity(PanicAlertActivity.class, panic).setup().get();
		// Runs pending main-looper work without advancing the clock, so the timer shows its first
		// value, "5", and has not yet ticked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", ((TextView) alert.findViewById(R.id.timer_text)).getText().toString());
		return alert;
	}

	/**
	 * Robolectric only records startService calls, so this takes the PollingService intent the
	 * countdown queued and runs onCreate and onStartCommand by hand. It then waits, up to
	 * TestBackend's deadline, for the result dialog to show expected.
	 */
	private void runPolling(String expected) {
		Intent poll = shadowOf(app).getNextStartedService();
		assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
		TestBackend.idleUntil(() -> expected.equals(dialogText()));
	}

	@Test
	public void homeSosCountsDownAndRaisesTheAlertWithThePosition() {
		String id = login(app, "home@example.com");
		fix(app, 18.5204, 73.8567);
		HomeScreenActivity home = pressSos();
		PanicAlertActivity alert = countdown(home);
		// Six seconds covers the five-second count, after which the alert screen finishes itself
		// and queues the polling service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(alert.isFinishing());
		runPolling("SOS has been raised successfully.");
		Map<String, String> sent = alertsOf(id).get(0);
		assertEquals("18.5204", sent.get("latitude"));
		assertEquals("73.8567", sent.get("longitude"));
		// A raised SOS leaves the home button disabled; refusedAlertSaysSoAndKeepsTheButton checks
		// the opposite case.
		assertFalse(home.findViewById(R.id.push_button).isEnabled());
	}

	@Test
	public void refusedAlertSaysSoAndKeepsTheButton() {
		login(app, "refused@example.com");
		// Overwrites the stored user id with one the backend never registered, so the backend
		// refuses the alert.
		app.getSharedPreferences("com.quadalia.mitra", 0).edit().putString("USER_ID", "999999").commit();
		fix(app, 18.5, 73.8);
		HomeScreenActivity home = pressSos();
		countdown(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		runPolling("SOS has not been raised. Please try again later.");
		assertTrue(alertsOf("999999").isEmpty());
		assertTrue(home.findViewById(R.id.push_button).isEnabled());
	}

	@Test
	public void cancelStopsTheCountdown() {
		login(app, "cancel@example.com");
		HomeScreenActivity home = pressSos();
		// The in-progress flag is already set by the press, before the countdown ends.
		assertTrue(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
		PanicAlertActivity alert = countdown(home);
		alert.findViewById(R.id.cancel_button).performClick();
		// Ten seconds is well past the count, so a queued PollingService here would mean the
		// cancel did not stop it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(alert.isFinishing());
		assertFalse(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void withoutContactsOrNetworkHomeSaysSoAndSendsNothing() {
		// loginAs alone leaves the contact flag unset, so this first press stops at the contacts
		// dialog.
		TestBackend.loginAs(app, "nocontacts@example.com");
		HomeScreenActivity home = pressSos();
		assertEquals("You have not saved the contacts. Please go to Add Contacts and save maximum 5 contacts.",
				dialogText());
		assertNull(shadowOf(home).getNextStartedActivity());

		// With contacts now saved but no active network, the same home activity's next press stops
		// at the network dialog and leaves the flag false.
		login(app, "nocontacts@example.com");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.push_button).performClick();
		assertEquals("Network not available. Please enable and try again later.", dialogText());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
	}

	@Test
	public void withoutAFixTheAlertCarriesTheCellPosition() {
		String id = login(app, "cell@example.com");
		GsmCellLocation cell = new GsmCellLocation();
		// setLacAndCid takes the area code first. TestBackend keys its cell table by cell id, then
		// area code, and maps this cell to 12.9716, 77.5946 with accuracy 800. Those are the
		// values asserted below, since no GPS fix was fed.
		cell.setLacAndCid(TestBackend.CELL_LAC, TestBackend.CELL_ID);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		countdown(pressSos());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		runPolling("SOS has been raised successfully.");
		Map<String, String> sent = alertsOf(id).get(0);
		assertEquals("12.9716", sent.get("latitude"));
		assertEquals("77.5946", sent.get("longitude"));
		assertEquals("800.0", sent.get("accuracy"));
	}

	/**
	 * Starts the tracked first alert without the countdown: alert type 1 and send-first 1 in
	 * SosFlags, the in-progress flag, a fix and a home screen. PollService is then created without
	 * any start command. Waits for the result dialog, then checks that the service stopped itself.
	 */
	private void trackFirstAlert(String expected) {
		SosFlags.getInstance().setAlert_type_raise(1);
		SosFlags.getInstance().setSend_sos_alert_first(1);
		UtilityClass.setSharedPreference(app, "sos_in_progress", true);
		fix(app, 18.5204, 73.8567);
		Robolectric.buildActivity(HomeScreenActivity.class).setup();
		PollService poll = Robolectric.buildService(PollService.class).create().get();
		TestBackend.idleUntil(() -> expected.equals(dialogText()));
		// SosFlags comes from getInstance, so the alert type is set back to -1 once the dialog has
		// shown.
		SosFlags.getInstance().setAlert_type_raise(-1);
		assertTrue(shadowOf(poll).isStoppedBySelf());
	}

	@Test
	public void firstTrackedAlertOnACdmaPhoneCarriesTheFix() {
		String id = login(app, "cdmatrack@example.com");
		cdma(app);
		trackFirstAlert("SOS has been raised successfully.");
		assertEquals("18.5204", alertsOf(id).get(0).get("latitude"));
	}

	@Test
	public void firstTrackedAlertLostOnTheWaySaysSo() {
		login(app, "lost@example.com");
		// With dropping on, the first alert gets no answer. The finally block turns dropping off
		// even if the wait fails, because the backend object is shared by every test in the JVM.
		TestBackend.get().dropRequests = true;
		try {
			trackFirstAlert("SOS has not been raised. Please try again later.");
		} finally {
			TestBackend.get().dropRequests = false;
		}
		// A lost alert also clears the in-progress flag.
		assertFalse(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
	}

	@Test
	public void onACdmaPhoneTheAlertCarriesTheFix() {
		String id = login(app, "cdma@example.com");
		// The fix is fed before the CDMA cell, and the alert must carry the GPS latitude, printed
		// as "18.6".
		fix(app, 18.6, 73.9);
		cdma(app);
		countdown(pressSos());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		runPolling("SOS has been raised successfully.");
		assertEquals("18.6", alertsOf(id).get(0).get("latitude"));
	}

	@Test
	public void withLocationOffTheAlertIsStillRaised() {
		String id = login(app, "locationoff@example.com");
		locationOff(app);
		countdown(pressSos());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		runPolling("SOS has been raised successfully.");
		assertEquals("0.0", alertsOf(id).get(0).get("latitude"));
	}

	/**
	 * Simulates power presses as alternating screen broadcasts starting with SCREEN_OFF; times 5
	 * sends off, on, off, on, off. Each broadcast is followed by 400 ms of shadow time, so presses
	 * are 400 ms apart.
	 */
	private void pressPower(int times) {
		for (int i = 0; i < times; i++) {
			app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
	}

	@Test
	public void fivePowerPressesVibrateAndRaiseTheAlertOnce() throws Exception {
		TestBackend.loginAs(app, "power@example.com");
		Robolectric.buildService(PowerButtonSensorService.class).create();
		pressPower(4);
		// lastTime is a private static Date of the service. Moving it back 61 seconds makes the
		// next press arrive over a minute after the earlier four, and the test expects that press
		// to raise nothing.
		Field lastTime = PowerButtonSensorService.class.getDeclaredField("lastTime");
		lastTime.setAccessible(true);
		lastTime.set(null, new Date(((Date) lastTime.get(null)).getTime() - 61000));
		pressPower(1);
		assertFalse(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
		assertNull(shadowOf(app).getNextStartedService());
		// Four further presses are expected to raise the alert: a 5000 ms vibration, the
		// in-progress flag and a started PollingService.
		pressPower(4);
		assertEquals(5000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(UtilityClass.getBooleanSharedPreference(app, "sos_in_progress"));
		assertEquals(PollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Five more presses start no second PollingService, so the alert is raised once.
		pressPower(5);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void fivePowerPressesTextTheLcNumberAndStartTracking() {
		String id = TestBackend.loginAs(app, "sms@example.com");
		fix(app, 22.5726, 88.3639);
		// Clears both SosFlags fields so the alert type asserted below can only come from these
		// presses.
		SosFlags.getInstance().setAlert_type_raise(-1);
		SosFlags.getInstance().setSend_sos_alert_first(-1);
		Robolectric.buildService(SensorListnerService.class).create();
		pressPower(4);
		// After four presses the click count sits in shared preferences and nothing has been
		// raised yet.
		assertEquals(4, app.getSharedPreferences(Constants.POWER_BUTTON_CLICK_KEY_TAG, 0)
				.getInt(Constants.POWER_BUTTON_CLICK_VALUE_TAG, 0));
		pressPower(1);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Sending the SMS and starting the tracking service happen off the test thread, so the
		// wait covers both.
		TestBackend.idleUntil(
				() -> sms.getLastSentTextMessageParams() != null && shadowOf(app).peekNextStartedService() != null);
		assertEquals(TestBackend.LC, sms.getLastSentTextMessageParams().getDestinationAddress());
		String text = sms.getLastSentTextMessageParams().getText();
		// The message must contain the user id and both coordinates of the fix.
		assertTrue(text, text.contains(id) && text.contains("22.5726") && text.contains("88.3639"));
		assertTrue(UtilityClass.getBooleanSharedPreference(app, Constants.POWER_BUTTON_CLICK_TAG));
		assertTrue(UtilityClass.getBooleanSharedPreference(app, Constants.POWER_BUTTON_SOS_RAISED));
		assertEquals(1, SosFlags.getInstance().getAlert_type_raise());
		Intent track = shadowOf(app).getNextStartedService();
		assertEquals(PollService.class.getName(), track.getComponent().getClassName());
		PollService poll = Robolectric.buildService(PollService.class, track).create().startCommand(0, 1).get();
		// From here AsyncTasks run inline on the thread that executes them, so an upload started
		// while idling completes before the loop goes on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the first batch gets no answer: it is lost, and tracking goes on with the next one
		for (int i = -1; i < 2 * TrackLocationListener.MAX_LOC_TO_SEND; i++) {
			// Latitude 10 + i tags each fix with its loop index: a point starting 25.0 was fed at
			// i = 15 and one starting 39.0 at i = 29. Requests are dropped while i is at most
			// MAX_LOC_TO_SEND.
			TestBackend.get().dropRequests = i <= TrackLocationListener.MAX_LOC_TO_SEND;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			fix(app, i < 0 ? 0.05 : 10 + i, 88.5);
		}
		TestBackend.idleUntil(() -> shadowOf(poll).isStoppedBySelf());
		// Only one batch reaches the backend, since the dropped one is never recorded.
		assertEquals(1, alertsOf(id).size());
		// The recorded batch holds MAX_LOC_TO_SEND entries separated by ';', each beginning with
		// latitude and longitude.
		String[] batch = alertsOf(id).get(0).get("locations").split(";");
		assertEquals(TrackLocationListener.MAX_LOC_TO_SEND, batch.length);
		assertTrue(batch[0], batch[0].startsWith("25.0,88.5,"));
		assertTrue(batch[14], batch[14].startsWith("39.0,88.5,"));
	}
}
