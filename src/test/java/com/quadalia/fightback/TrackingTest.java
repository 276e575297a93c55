/*
 * Tests the tracking screen WSADemo, its AlertService and the exit prompt, with the shadow clock
 * driving the service's timing. Each test starts tracking through the Start button, then creates
 * AlertService by hand and destroys it afterwards. The last test posts a bare status update
 * through the app's own network handler and parses the XML reply.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.parser.GenericXmlParser;
import com.quadalia.fightback.pojo.ServerResponse;
import com.quadalia.fightback.service.AlertService;
import com.syratix.fb.R;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/**
	 * Set as the subscriber id on the shadow TelephonyManager; the STOP event recorded by the
	 * backend must carry it.
	 */
	private static final String IMSI = "404450123456789";
	private Application app;
	private WSADemo demo;
	private ServiceController<AlertService> service;

	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		demo = Robolectric.buildActivity(WSADemo.class).setup().get();
		demo.findViewById(R.id.start_button_main).performClick();
		// The click relabels the static mStartBtn to "Stop" and requests AlertService.
		assertEquals("Stop", WSADemo.mStartBtn.getText().toString());
		assertEquals(AlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Robolectric does not run requested services, so the service is built and created here,
		// and destroyed in tearDown so that its scheduled work ends with the test.
		service = Robolectric.buildService(AlertService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/**
	 * Fails unless the intent opens ServiceExitPrompt, then launches the prompt with that intent.
	 */
	private ServiceExitPrompt prompt(Intent opened) {
		assertEquals(ServiceExitPrompt.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(ServiceExitPrompt.class, opened).setup().get();
	}

	private void idleMinutes(int minutes) {
		// Advances the shadow clock and runs everything due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	@Test
	public void exitAsksAndYesGoesOnWhileNoStopsTracking() {
		idleMinutes(4);
		demo.findViewById(R.id.exit_main).performClick();
		ServiceExitPrompt ask = prompt(shadowOf(demo).getNextStartedActivity());
		ask.findViewById(R.id.positive_but).performClick();
		assertTrue(ask.isFinishing());
		// Eight minutes have now passed since start, yet no prompt opens.
		// alertTimeRunningOutOpensThePrompt shows one opening by minute five without any answer,
		// so the test expects Yes to restart the wait.
		idleMinutes(4);
		assertNull(shadowOf(app).getNextStartedActivity());

		demo.findViewById(R.id.exit_main).performClick();
		ask = prompt(shadowOf(demo).getNextStartedActivity());
		ask.findViewById(R.id.negative_but).performClick();
		assertNull(ShadowToast.getTextOfLatestToast()); // the UI thread does not wait for the reply
		TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		List<String[]> events = TestBackend.get().statusEvents();
		// The last status event is a pair of subscriber id and event name.
		assertEquals(IMSI, events.get(events.size() - 1)[0]);
		assertEquals("STOP", events.get(events.size() - 1)[1]);
		assertEquals("Status updated", ShadowToast.getTextOfLatestToast());
		// No stops tracking: the button reads "Start" again and AlertService is stopped.
		assertEquals("Start", ((Button) demo.findViewById(R.id.start_button_main)).getText().toString());
		assertEquals(AlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void alertTimeRunningOutOpensThePrompt() {
		idleMinutes(4);
		// Nothing opens within four minutes, but one more minute brings the prompt.
		assertNull(shadowOf(app).getNextStartedActivity());
		idleMinutes(1);
		prompt(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void parserTakesCodeAndDescriptionOfTheReply() throws Exception {
		BusinessManager.UtilityHandler server = BusinessManager.getHandler().getUtilityHandler();
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("event", "STOP"));
		// The form carries only the event, so the backend answers with an error reply.
		String reply = server.postData(Constants.URL_BASE + "am2/AppStatusUpdate", form);
		ServerResponse response = new ServerResponse();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(reply)), new GenericXmlParser(response));
		// GenericXmlParser fills the ServerResponse's code and description from that reply.
		assertEquals("1", response.getCode());
		assertEquals("Parameters are missing", response.getDescription());
	}
}
