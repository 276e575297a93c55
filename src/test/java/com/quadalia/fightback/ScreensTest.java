/*
 * Checks each screen's behavior by starting activities, clicking views by id, and inspecting the
 * next started activity or service, the newest dialog and view visibility. Timed behavior, such as
 * the splash delay and banner animations, is driven by idling the paused main looper for exact
 * durations, so the tests pin down those timings. Stored preferences, set through UtilityClass,
 * and login state from TestBackend pick the branch each screen takes.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.service.PowerButtonSensorService;
import com.syratix.fb.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The same exit question is shown by the news, help, home and settings screens.
	 */
	private static final String EXIT_QUESTION = "Do you want to exit from the app ?";

	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so
		// listeners and started intents are already in place.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	/**
	 * Pops the next started intent, so a second call returns the following one or null.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String nextClass(Activity activity) {
		Intent intent = next(activity);
		// Null when nothing was started or when the intent is implicit, as with the location
		// settings action.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	private static void click(Activity activity, int id) {
		// performClick returns true only when a click listener ran, so this also asserts the view
		// is wired.
		assertTrue(activity.findViewById(id).performClick());
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock and runs every task that falls due in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void pressDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling afterwards runs any work the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity activity) {
		// Only the down event is sent; the exit prompt appears without a matching up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void launchOffersThreeChoicesAndRemembersNews() {
		SplashScreen splash = start(SplashScreen.class);
		click(splash, R.id.addThisFeature);
		// The first start offers choices without navigating on its own; otherwise this would pop
		// that earlier intent.
		assertEquals(FirstScreenActivity.class.getName(), nextClass(splash));
		click(splash, R.id.aboutFb);
		Intent about = next(splash);
		assertEquals(LoadTermsAndCondLink.class.getName(), about.getComponent().getClassName());
		assertEquals("AboutFb", about.getStringExtra("LinkLaunch"));
		click(splash, R.id.continueToNewz);
		assertEquals(FocusNewzMain.class.getName(), nextClass(splash));

		// Having chosen news once, a new splash routes straight to OtherSplashScreen.
		SplashScreen later = start(SplashScreen.class);
		Intent viaSplash = next(later);
		assertEquals(OtherSplashScreen.class.getName(), viaSplash.getComponent().getClassName());
		OtherSplashScreen other = start(OtherSplashScreen.class, viaSplash);
		// Nothing starts by 2900 ms and news has started by 3000 ms, pinning the delay between
		// those two values.
		idle(2900);
		assertNull(next(other));
		idle(100);
		assertEquals(FocusNewzMain.class.getName(), nextClass(other));
	}

	@Test
	public void rememberedFeatureChoiceWinsOverNews() {
		// With both choices remembered, the feature flow is taken over news.
		UtilityClass.setSharedPreference(app(), "continue_with_news", true);
		UtilityClass.setSharedPreference(app(), "add_fb_feature", true);
		SplashScreen later = start(SplashScreen.class);
		OtherSplashScreen other = start(OtherSplashScreen.class, next(later));
		idle(3000);
		assertEquals(FirstScreenActivity.class.getName(), nextClass(other));
	}

	@Test
	public void newsLoadsPageCollapsesBannerAndAsksToExit() {
		FocusNewzMain news = start(FocusNewzMain.class);
		WebView web = news.findViewById(R.id.focusNewzWebView);
		assertEquals("http://news-portal.example", shadowOf(web).getLastLoadedUrl());

		// The banner stays expanded through 29000 ms and has collapsed by 31100 ms.
		idle(29000);
		assertEquals(View.VISIBLE, visibility(news, R.id.collapseFb));
		idle(2100);
		assertEquals(View.GONE, visibility(news, R.id.collapseFb));
		assertEquals(View.VISIBLE, visibility(news, R.id.expandFb));

		click(news, R.id.expandFb);
		// Expand and collapse both settle within 1100 ms.
		idle(1100);
		assertEquals(View.VISIBLE, visibility(news, R.id.fightbackView));
		assertEquals(View.GONE, visibility(news, R.id.expandFb));
		assertEquals(View.VISIBLE, visibility(news, R.id.collapseFb));
		click(news, R.id.addThisFeature);
		assertEquals(FirstScreenActivity.class.getName(), nextClass(news));
		click(news, R.id.collapseFb);
		idle(1100);
		assertEquals(View.GONE, visibility(news, R.id.fightbackView));
		assertEquals(View.VISIBLE, visibility(news, R.id.expandFb));

		back(news);
		assertEquals(EXIT_QUESTION, dialogMessage());
	}

	@Test
	public void webPageFollowsLinkLaunch() {
		// Each pair is a LinkLaunch value and the fragment its page URL must end with, on the
		// shared site base.
		String[][] links = { { "privacypolicy", "#privacy" }, { "termsAndCond", "#terms" }, { "AboutFb", "#about" } };
		for (String[] link : links) {
			Intent intent = new Intent(app(), LoadTermsAndCondLink.class).putExtra("LinkLaunch", link[0]);
			LoadTermsAndCondLink page = start(LoadTermsAndCondLink.class, intent);
			String url = shadowOf((WebView) page.findViewById(R.id.termsCondWebView)).getLastLoadedUrl();
			assertTrue(link[0] + " -> " + url, url.startsWith("http://www.newsportal.example/") && url.endsWith(link[1]));
		}
	}

	@Test
	public void termsStartServiceAndLeadToLoginOrPages() {
		FirstScreenActivity terms = start(FirstScreenActivity.class);
		// Opening the terms screen starts the power button service.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(PowerButtonSensorService.class.getName(), service.getComponent().getClassName());
		click(terms, R.id.privacyPolicy);
		assertEquals("privacypolicy", next(terms).getStringExtra("LinkLaunch"));
		click(terms, R.id.termsCond);
		Intent page = next(terms);
		assertEquals(LoadTermsAndCondLink.class.getName(), page.getComponent().getClassName());
		assertEquals("termsAndCond", page.getStringExtra("LinkLaunch"));
		// Agreeing opens login and closes the terms screen; disagreeing below closes it with no
		// next screen.
		click(terms, R.id.agree);
		assertEquals(LoginScreenActivity.class.getName(), nextClass(terms));
		assertTrue(terms.isFinishing());

		FirstScreenActivity declined = start(FirstScreenActivity.class);
		click(declined, R.id.disagree);
		assertTrue(declined.isFinishing());
		assertNull(next(declined));
	}

	@Test
	public void runningPowerButtonServiceIsNotStartedAgain() {
		// Reports the power button service as already running, so the terms screen must skip
		// starting it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), PowerButtonSensorService.class);
		ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(Collections.singletonList(running));
		start(FirstScreenActivity.class);
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void returningUserPassesGateToHomeWithNameRestored() {
		TestBackend.loginAs(app(), "gate@example.com");
		// The login stays stored but the cached user name is cleared, so the gate must restore it.
		UtilityClass.setLoggedInUserName(null);
		FirstScreenActivity terms = start(FirstScreenActivity.class);
		assertTrue(terms.isFinishing());
		Intent gate = next(terms);
		assertEquals(AuthenticationActivity.class.getName(), gate.getComponent().getClassName());
		AuthenticationActivity auth = start(AuthenticationActivity.class, gate);
		assertEquals(HomeScreenActivity.class.getName(), nextClass(auth));
		assertEquals("gate@example.com", UtilityClass.getLoggedInUserName());
		assertTrue(auth.isFinishing());

		// With all preferences cleared there is no login, and the gate sends the user to the login
		// screen.
		UtilityClass.clearAllPref(app());
		AuthenticationActivity noLogin = start(AuthenticationActivity.class);
		assertEquals(LoginScreenActivity.class.getName(), nextClass(noLogin));
		assertTrue(noLogin.isFinishing());
	}

	@Test
	public void helpShowsGuideClosesAndAsksToExit() {
		HelpActivity help = start(HelpActivity.class);
		String text = ((TextView) help.findViewById(R.id.helpTxt)).getText().toString();
		assertTrue(text, text.contains("SOS button") && text.contains("power button five times"));
		// The help text is rendered from markup, so raw bold tags must not appear.
		assertFalse(text, text.contains("<b>"));
		click(help, R.id.exitButton);
		assertEquals(EXIT_QUESTION, dialogMessage());
		// Declining keeps the help screen open, so its ok button can still close it.
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		click(help, R.id.ok);
		assertTrue(help.isFinishing());
	}

	@Test
	public void homeShowsSosStatePromptsForGpsAndOffersHelp() {
		TestBackend.loginAs(app(), "home@example.com");
		// An SOS already in progress drives the disabled button and the raised-alert text.
		UtilityClass.setSharedPreference(app(), "sos_in_progress", true);
		LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// GPS off makes the home screen prompt on start.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeScreenActivity home = start(HomeScreenActivity.class);

		assertEquals("GPS is disabled in your device. Would you like to enable it?", dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(home).getAction());
		// Accepting opens location settings and records the GPS preference as set.
		assertTrue(UtilityClass.getGPSPref(app()));

		ImageView sos = home.findViewById(R.id.push_button);
		assertFalse(sos.isEnabled());
		assertEquals(R.drawable.sos_button_disable, shadowOf(sos.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, visibility(home, R.id.sosAlertRaisedText));
		assertEquals(View.GONE, visibility(home, R.id.sosText));
		WebView web = home.findViewById(R.id.focusNewzWebView);
		assertEquals("http://newsportal.example", shadowOf(web).getLastLoadedUrl());

		click(home, R.id.helpView);
		assertEquals(HelpActivity.class.getName(), nextClass(home));
		back(home);
		assertEquals(EXIT_QUESTION, dialogMessage());
	}

	private static void broadcast(String action) {
		// Actions carry the "com.quadalia." prefix; idling delivers the broadcast to the screen's
		// registered receiver.
		app().sendBroadcast(new Intent("com.quadalia." + action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeAnswersItsBroadcasts() {
		TestBackend.loginAs(app(), "broadcast@example.com");
		HomeScreenActivity home = start(HomeScreenActivity.class);
		ImageView sos = home.findViewById(R.id.push_button);
		assertTrue(sos.isEnabled());
		assertEquals(R.drawable.sos_button, shadowOf(sos.getDrawable()).getCreatedFromResId());

		broadcast("closeTicket");
		assertEquals("SOS has been raised successfully.", dialogMessage());
		assertFalse(sos.isEnabled());
		assertEquals(View.VISIBLE, visibility(home, R.id.sosAlertRaisedText));

		broadcast("showCancelButton");
		assertEquals("SOS has not been raised. Please try again later.", dialogMessage());
		assertTrue(sos.isEnabled());
		assertEquals(View.VISIBLE, visibility(home, R.id.sosText));

		// Disabled first so that re-enabling by resetUI is observable.
		sos.setEnabled(false);
		broadcast("resetUI");
		assertEquals("Alert is not raised. Please try after some time", dialogMessage().trim());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(sos.isEnabled());

		broadcast("finishHomeScreenActivity");
		assertTrue(dialogMessage(), dialogMessage().startsWith("Your one time login password has been expired."));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the expired-login dialog clears the stored user id and returns to the terms
		// screen.
		assertNull(UtilityClass.getUserId(app()));
		assertEquals(FirstScreenActivity.class.getName(), nextClass(home));
		assertTrue(home.isFinishing());

		HomeScreenActivity other = start(HomeScreenActivity.class);
		// A second home screen is finished by the cleanup broadcast.
		broadcast("cleanupHome");
		assertTrue(other.isFinishing());
	}

	@Test
	public void settingsOpenContactsByFlagHelpExitAndHome() {
		UtilityClass.setLoggedInUserName("settings@example.com");
		UserSettings settings = start(UserSettings.class);
		click(settings, R.id.add_con);
		assertEquals(ContactList.class.getName(), nextClass(settings));
		// Key is "contact_flag" plus the user name. True means contacts were saved, so add_con
		// opens SelectedContacts instead.
		app().getSharedPreferences("CONTACT_PREF", Context.MODE_PRIVATE).edit()
				.putBoolean("contact_flagsettings@example.com", true).commit();
		click(settings, R.id.add_con);
		assertEquals(SelectedContacts.class.getName(), nextClass(settings));
		click(settings, R.id.help_set);
		assertEquals(HelpActivity.class.getName(), nextClass(settings));
		click(settings, R.id.exit_set);
		assertEquals(EXIT_QUESTION, dialogMessage());
		click(settings, R.id.gohome);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void exitDialogYesSetsExitAppNoClearsRetainedContacts() {
		// exitApp is static and shared between instances. The yes button sets it to 1, and
		// starting a new dialog resets it to 0.
		ExitAppDialogActivity yes = start(ExitAppDialogActivity.class);
		click(yes, R.id.positive_but);
		assertEquals(1, ExitAppDialogActivity.exitApp);
		assertTrue(yes.isFinishing());

		// mRetainedContacts is a static map keyed by number; the no button must empty it.
		ContactList.mRetainedContacts.put("5550100", "Asha");
		ExitAppDialogActivity no = start(ExitAppDialogActivity.class);
		assertEquals(0, ExitAppDialogActivity.exitApp);
		click(no, R.id.negative_but);
		assertEquals(0, ExitAppDialogActivity.exitApp);
		assertTrue(ContactList.mRetainedContacts.isEmpty());
		assertTrue(no.isFinishing());
	}
}
