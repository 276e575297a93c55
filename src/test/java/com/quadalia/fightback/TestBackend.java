/*
 * Gives every test class in the JVM one running BackendStub and points the app's HTTP traffic at
 * it. It also offers ways to create logins and to wait for background work. get() starts the stub
 * lazily and sets system properties. register and loginAs create accounts through post and write
 * the login preferences. idleUntil pumps the main looper while other threads finish.
 */
package com.quadalia.fightback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.canvas.fightback.util.UtilityClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;

/**
 * Test helper: one backend stand-in per test JVM on a free port, with the app pointed at it. Each
 * test class calls get() in @BeforeClass, before any class reads Constants.URL_BASE.
 */
public final class TestBackend {

	/**
	 * Number the stub is started with and that loginAs stores under "LC"; SosTest expects the
	 * power-button SMS to go to it.
	 */
	public static final String LC = "5550100123";
	/**
	 * Cell id and area code of the only cell in the table built in get().
	 */
	public static final int CELL_ID = 1234;
	public static final int CELL_LAC = 567;
	/**
	 * Created once under the class lock and shared by all tests; its dropRequests flag is global
	 * state that tests turn off again themselves.
	 */
	private static BackendStub stub;

	private TestBackend() {
	}

	public static synchronized BackendStub get() {
		if (stub == null) {
			Map<String, double[]> cells = new HashMap<String, double[]>();
			// The table key is cell id, colon, area code, here "1234:567", mapped to latitude,
			// longitude and accuracy.
			cells.put(CELL_ID + ":" + CELL_LAC, new double[] { 12.9716, 77.5946, 800 });
			try {
				// Port 0 lets the stub take any free port, read back through port().
				stub = BackendStub.start(0, LC, cells);
			} catch (IOException e) {
				// Rethrown unchecked so the calling @BeforeClass fails the class.
				throw new IllegalStateException(e);
			}
			String port = String.valueOf(stub.port());
			// The base URL ends in a slash so relative paths can be appended. The http.proxy
			// properties route plain HTTP through the stub's port whatever host a URL names.
			System.setProperty("fightback.server", "http://127.0.0.1:" + port + "/");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		return stub;
	}

	/** Runs the main looper until cond holds: AsyncTasks and alert threads work on real threads. */
	public static void idleUntil(BooleanSupplier cond) {
		// Ten seconds of real time. The condition is checked before each pass, so one already true
		// costs only the final idle.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives background threads real time to post work for the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt visible to the caller and returns without checking cond
				// again.
				Thread.currentThread().interrupt();
				return;
			}
		}
		// Runs any work posted just as cond became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers an account at the stand-in and returns its user id. */
	public static String register(String email, String password) {
		post("service/registration_focus.php", "fullName=Asha Rao&countryCode=91&mobileNumber=9876543210"
				+ "&corporateUser=2&emailID=" + email + "&city=Pune&password=" + password);
		return get().userIdOf(email);
	}

	/** Stores a login the way LoginScreenActivity does after a successful login. */
	public static String loginAs(Context context, String email) {
		// Reuses the account already registered for this email, so an email maps to one user id
		// for the whole JVM.
		String userId = get().userIdOf(email);
		if (userId == null) {
			userId = register(email, "secret1");
		}
		context.getSharedPreferences("com.quadalia.mitra", 0).edit().putString("USER_ID", userId)
				.putInt("STATUS", 1).putString("USER_NAME", email).putString("LC", LC).commit();
		UtilityClass.setLoginUserId(context, userId);
		UtilityClass.setLoggedInUserName(email);
		return userId;
	}

	static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + get().port() + "/" + path)
					.openConnection();
			c.setDoOutput(true);
			StringBuilder body = new StringBuilder();
			for (String pair : form.split("&")) {
				// Splits on the first '=' only, so a value may itself contain '='. Only values are
				// URL-encoded, e.g. "a=b c" is sent as "a=b+c"; keys go out as written.
				String[] kv = pair.split("=", 2);
				body.append(body.length() == 0 ? "" : "&").append(kv[0]).append('=')
						.append(URLEncoder.encode(kv[1], "UTF-8"));
			}
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream is = c.getInputStream()) {
				// A status of 400 or more makes getInputStream throw IOException, which is
				// rethrown unchecked.
				return new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
