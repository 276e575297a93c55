/*
 * Robolectric tests for shared helpers: the preference and login-state storage and its clearing,
 * parsing of a fetched profile reply, and MitraLog's handling of null messages. The test backend
 * is started once before any test, and each test that needs a user registers or logs one in
 * through it. The parser test goes through the real doPost, a saved file and UserDetailParser in
 * turn, so a change in any of those shows up here.
 */
package com.canvas.fightback.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadalia.fightback.TestBackend;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.ProfileResponse;
import com.quadalia.fightback.pojo.UserDetailParser;
import com.quadalia.fightback.pojo.UserDetailResponse;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilityClassTest {

	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	@Test
	public void preferencesAndLoginStateRoundTripAndClearAllPrefForgetsThem() {
		Context context = RuntimeEnvironment.getApplication();
		// The test assumes no login is stored at the start; the later assertions only show
		// something if these first checks pass.
		assertNull(UtilityClass.getUserId(context));
		assertFalse(UtilityClass.isUserLoggedIn(context));
		UtilityClass.setSharedPreference(context, "sos_in_progress", true);
		UtilityClass.setSharedPreference(context, "continue_with_news", false);
		UtilityClass.setSharedPreference(context, "sos_text_key", "help");
		// The flags are set before the login and checked after it, so this also shows that logging
		// in leaves unrelated preferences as they were.
		String userId = TestBackend.loginAs(context, "prefs@test.example");

		assertTrue(UtilityClass.getBooleanSharedPreference(context, "sos_in_progress"));
		assertFalse(UtilityClass.getBooleanSharedPreference(context, "continue_with_news"));
		// Read straight from the PREFS_NAME file, which shows that the string form of
		// setSharedPreference writes there.
		assertEquals("help", context.getSharedPreferences(Constants.PREFS_NAME, 0).getString("sos_text_key", null));
		assertEquals(userId, UtilityClass.getUserId(context));
		assertTrue(UtilityClass.isUserLoggedIn(context));
		assertEquals(userId, UtilityClass.getLoginUserId(context));

		// clearAllPref must remove the flags and every part of the login, including the in-memory
		// user name that getLoggedInUserName returns.
		UtilityClass.clearAllPref(context);
		assertFalse(UtilityClass.getBooleanSharedPreference(context, "sos_in_progress"));
		assertNull(UtilityClass.getUserId(context));
		assertFalse(UtilityClass.isUserLoggedIn(context));
		assertNull(UtilityClass.getLoginUserId(context));
		assertNull(UtilityClass.getLoggedInUserName());
	}

	@Test
	public void userDetailParserReadsTheSavedProfileReplyFoundAndNotFound() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String userId = TestBackend.register("parser@test.example", "secret1");

		// The registered account's details come back as one profile with the values the backend
		// registered, including the email used here.
		UserDetailResponse found = parse(context, userId);
		assertEquals("0", found.getCode());
		assertEquals(1, found.getIndividualResponse().size());
		ProfileResponse profile = found.getIndividualResponse().get(0);
		assertEquals("Asha Rao", profile.getUserName());
		assertEquals("91", profile.getCountryCode());
		assertEquals("9876543210", profile.getMobileNo());
		assertEquals("parser@test.example", profile.getEmailAddress());
		assertEquals("Pune", profile.getCity());

		// "0" is used as an id with no account; the reply still parses, to code "1" with a
		// description and an empty list.
		UserDetailResponse missing = parse(context, "0");
		assertEquals("1", missing.getCode());
		assertEquals("Invalid User. Please try again.", missing.getDescription());
		assertTrue(missing.getIndividualResponse().isEmpty());
	}

	@Test
	public void mitraLogWritesANullMessageAsText() {
		MitraLog.d("NullLog", null);
		MitraLog.e("NullLog", null);
		MitraLog.i("NullLog", null);
		MitraLog.v("NullLog", null);
		MitraLog.w("NullLog", null);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NullLog");
		// Five calls give five entries, each stored as the literal text "null" because MitraLog
		// passes messages through String.valueOf.
		assertEquals(5, logs.size());
		for (ShadowLog.LogItem item : logs) {
			assertEquals("null", item.msg);
		}
	}

	/**
	 * Posts the user id to the profile URL, saves the reply as profileDetail.json in the files
	 * directory (the name AccountTest expects the edit-profile flow to write), and parses that
	 * file.
	 */
	private static UserDetailResponse parse(Context context, String userId) throws Exception {
		String reply = UtilityClass.doPost(Constants.PROFILE_USER_DETAIL_URL,
				Arrays.<NameValuePair> asList(new BasicNameValuePair("userId", userId)));
		File file = new File(context.getFilesDir(), "profileDetail.json");
		// try-with-resources closes the writer, so the whole reply is written to disk before
		// parseFile reads it.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(reply);
		}
		return new UserDetailParser().parseFile(file);
	}
}
