/*
 * End-to-end Robolectric tests of the account screens against the test backend: login, its input
 * checks and failures, registration, password reset by one-time password, and profile editing.
 * Each test fills EditTexts and clicks views on real activities, waits with awaitReply() until the
 * background request has finished, then checks dialog text, toasts, stored preferences and the
 * next started activity. next() asserts which activity was started and launches it from the
 * captured intent, so a flow can go on screen by screen.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.canvas.fightback.util.OtherAlerts;
import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.service.SensorListnerService;
import com.syratix.fb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs once per class, so the backend is up before the first request.
	 */
	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	@Test
	public void loginStoresTheLoginOpensHomeAndStartsTheSensorService() {
		String email = "login.ok@test.example";
		String userId = TestBackend.register(email, "secret1");
		// OtherAlerts is a process-wide singleton that the login fills, so it is emptied first;
		// otherwise entries left by an earlier login would make the count of 3 below fail.
		OtherAlerts.getInstance().getOtherAlertList().clear();
		LoginScreenActivity login = start(LoginScreenActivity.class, null);

		// the stand-in prints one line per request: the login must come as a POST form, not a GET query
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The capture covers only this login, and the finally restores System.out even when the
		// login throws, so later output is not lost in the buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			submitLogin(login, email, "secret1");
			awaitReply();
		} finally {
			System.setOut(out);
		}
		// The captured text is the failure message, so a failed run shows which requests were
		// actually seen.
		assertTrue(printed.toString(), printed.toString().contains("POST /validatelogin1.php -> status 1"));

		next(login, HomeScreenActivity.class);
		// Besides opening the home screen, the login must start SensorListnerService.
		assertEquals(SensorListnerService.class.getName(),
				shadowOf(login).getNextStartedService().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The login writes USER_ID, STATUS, USER_NAME and LC to the "com.quadalia.mitra" file;
		// STATUS 1 matches the "status 1" seen in the captured request line.
		SharedPreferences prefs = login.getSharedPreferences("com.quadalia.mitra", 0);
		assertEquals(userId, prefs.getString("USER_ID", null));
		assertEquals(1, prefs.getInt("STATUS", 0));
		assertEquals(email, prefs.getString("USER_NAME", null));
		assertEquals(TestBackend.LC, prefs.getString("LC", null));
		assertEquals(email, UtilityClass.getLoggedInUserName());
		assertEquals(userId, UtilityClass.getLoginUserId(login));
		// The login reply's alert types end up in OtherAlerts; after the clear above, exactly 3
		// are expected.
		assertEquals(3, OtherAlerts.getInstance().getOtherAlertList().size());
		assertTrue(UtilityClass.getBooleanSharedPreference(login, "add_fb_feature"));
		assertFalse(UtilityClass.getBooleanSharedPreference(login, "continue_with_news"));
	}

	@Test
	public void loginChecksToastTheirMessageAndTheLinksOpenTheirScreens() {
		LoginScreenActivity login = start(LoginScreenActivity.class, null);
		// Each row holds an email, a password and the toast expected for them: all fields empty, a
		// bad email, an empty password, a password containing a space, and a three-letter
		// password. Each row must fail only the check it names, because the latest toast is read
		// right after its click.
		String[][] cases = { { "", "", login.getString(R.string.please_enter_all_details) },
				{ "not-an-email", "secret1", login.getString(R.string.enter_valid_email) },
				{ "a@test.example", "", login.getString(R.string.please_enter_password) },
				{ "a@test.example", "sec ret1", login.getString(R.string.space_not_allowed) },
				{ "a@test.example", "abc", login.getString(R.string.password_should_contain_minimum_1_characters) } };
		for (String[] c : cases) {
			submitLogin(login, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// No dialog at all, not even a progress dialog, may appear while every input is refused.
		assertNull(ShadowDialog.getLatestDialog());

		login.findViewById(R.id.register).performClick();
		next(login, UserRegistration.class);
		login.findViewById(R.id.forgot_password).performClick();
		next(login, ForgotPassword.class);
		login.findViewById(R.id.help_main).performClick();
		next(login, HelpActivity.class);
		login.findViewById(R.id.exitButton).performClick();
		// Exit does not close the screen directly; it asks for confirmation in a dialog first.
		assertEquals("Do you want to exit from the app ?", dialogText());

		// With no active network, the login is refused by a toast before any request starts or any
		// screen opens.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submitLogin(login, "a@test.example", "secret1");
		assertEquals("Network not available. Please enable and try again later.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginFailuresShowTheirMessage() {
		String email = "login.fail@test.example";
		TestBackend.register(email, "secret1");
		LoginScreenActivity login = start(LoginScreenActivity.class, null);

		submitLogin(login, email, "wrong12");
		awaitReply();
		// A wrong password for an existing account gives the incorrect-combination message, not
		// the generic failure.
		assertEquals(LoginScreenActivity.INCORRECT_COMBINATION, dialogText());

		// the stand-in closes the connection without an answer, as a server that does not reply
		TestBackend.get().dropRequests = true;
		try {
			submitLogin(login, email, "secret1");
			awaitReply();
		} finally {
			// Reset in finally, so a failing assertion cannot leave later tests without replies.
			TestBackend.get().dropRequests = false;
		}
		assertEquals(LoginScreenActivity.LOGIN_FAILED, dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registrationChecksConfirmsAndTheNewAccountLogsIn() {
		UserRegistration reg = start(UserRegistration.class, null);
		// Row layout: c[0] is the user name, c[1] the expected toast (a string resource id or
		// literal text), c[2] the field that must take focus, and c[3] onward the values for the
		// fields after user name, in the order of the fields array. A null or absent cell keeps
		// what earlier rows typed, so each row adds or fixes one value and the form fails exactly
		// at the next check.
		Object[][] cases = { { "", R.string.please_enter_user_name, R.id.user_name },
				{ "Asha9", "Please enter valid User Name.", R.id.user_name },
				{ "Asha Rao", R.string.please_enter_country_code, R.id.country_code, "1" },
				{ null, R.string.please_enter_mobile_no, R.id.mobile_no, "91" },
				{ null, R.string.please_enter_valid_mobile_no, R.id.mobile_no, null, "98765" },
				{ null, R.string.please_enter_city_name, R.id.city_name, null, "9876543210" },
				{ null, R.string.please_enter_email_id, R.id.email_id, null, null, "Pune" },
				{ null, R.string.please_enter_valid_email_id, R.id.email_id, null, null, null, "reg@x" },
				{ null, R.string.please_enter_email_id, R.id.confirm_email_id, null, null, null, "reg@test.example" },
				{ null, "Email Id does not match.", R.id.confirm_email_id, null, null, null, null, "other@test.example" },
				{ null, R.string.please_enter_pwd, R.id.password, null, null, null, null, "REG@test.example" },
				{ null, R.string.pwd_length_less_than_6, R.id.password, null, null, null, null, null, "abc" },
				{ null, R.string.please_retype_pwd, R.id.re_password, null, null, null, null, null, "secret1" },
				{ null, R.string.password_does_not_match, R.id.re_password, null, null, null, null, null, null, "secret2" } };
		int[] fields = { R.id.user_name, R.id.country_code, R.id.mobile_no, R.id.city_name, R.id.email_id,
				R.id.confirm_email_id, R.id.password, R.id.re_password };
		for (Object[] c : cases) {
			for (int i = 0; i < fields.length; i++) {
				// Example: the row {null, please_enter_email_id, email_id, null, null, "Pune"} has
				// length 6, so i = 3 takes c[5] = "Pune" for city_name, and i = 4 finds no cell
				// and leaves email_id empty, giving the expected toast.
				Object value = i == 0 ? c[0] : (c.length > i + 2 ? c[i + 2] : null);
				if (value != null) {
					((EditText) reg.findViewById(fields[i])).setText((String) value);
				}
			}
			reg.findViewById(R.id.submit).performClick();
			// An Integer cell is a string resource id and is resolved through the activity; any
			// other cell is the literal toast text.
			Object toast = c[1] instanceof Integer ? reg.getString((Integer) c[1]) : c[1];
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			// Focus must move to the failing field, not only show a toast.
			assertTrue(toast.toString(), reg.findViewById((Integer) c[2]).isFocused());
			// No screen may open while any check fails.
			assertNull(shadowOf(reg).getNextStartedActivity());
		}
		((EditText) reg.findViewById(R.id.re_password)).setText("secret1");
		reg.findViewById(R.id.submit).performClick();

		ConfirmPassword confirm = next(reg, ConfirmPassword.class);
		assertEquals("Asha Rao", ((TextView) confirm.findViewById(R.id.userNameValue)).getText().toString());
		assertEquals("9876543210", ((TextView) confirm.findViewById(R.id.mobileNoValue)).getText().toString());
		assertEquals("reg@test.example", ((TextView) confirm.findViewById(R.id.emailIdValue)).getText().toString());
		confirm.findViewById(R.id.submit).performClick();
		awaitReply();
		assertEquals("You have been registered successfully.", dialogText());
		clickOk();
		LoginScreenActivity login = next(confirm, LoginScreenActivity.class);
		submitLogin(login, "reg@test.example", "secret1");
		awaitReply();
		next(login, HomeScreenActivity.class);

		// A fresh ConfirmPassword without an intent resubmits the same details, because
		// RegistrationDetail keeps them across screens; the server refuses the already registered
		// email.
		ConfirmPassword again = start(ConfirmPassword.class, null);
		again.findViewById(R.id.submit).performClick();
		awaitReply();
		assertEquals("User exists. Please use different Email Id", dialogText());
		clickOk();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void passwordResetSendsAOneTimePasswordThatLogsInOnce() {
		String email = "reset@test.example";
		TestBackend.register(email, "secret1");
		ForgotPassword forgot = start(ForgotPassword.class, null);
		((EditText) forgot.findViewById(R.id.emailId)).setText(email);
		((EditText) forgot.findViewById(R.id.mobileNo)).setText("9876500000");
		forgot.findViewById(R.id.sumbit).performClick();
		awaitReply();
		// The mobile number must match the registered account as well as the email; a wrong one is
		// refused and no screen opens.
		assertEquals("User does not exist. Please enter valid Email Id and Mobile Number.", dialogText());
		clickOk();
		assertNull(shadowOf(forgot).getNextStartedActivity());

		((EditText) forgot.findViewById(R.id.mobileNo)).setText("9876543210");
		forgot.findViewById(R.id.sumbit).performClick();
		awaitReply();
		assertEquals("Password reset successfully. New Password has been sent to your registered Mobile Number.",
				dialogText());
		clickOk();
		LoginScreenActivity login = next(forgot, LoginScreenActivity.class);
		// The one-time password is read from the backend, since it is only sent to the phone and
		// never shown in the app.
		String otp = TestBackend.get().lastOtp(email);
		submitLogin(login, email, otp);
		awaitReply();
		next(login, HomeScreenActivity.class);

		LoginScreenActivity second = start(LoginScreenActivity.class, null);
		submitLogin(second, email, otp);
		awaitReply();
		// The same one-time password works only once; the second login is refused as expired.
		assertTrue(dialogText().startsWith("Your one time login password has been expired."));
	}

	@Test
	public void editProfileFetchesFillsPostsAndTheNextFetchReturnsTheChange() {
		Context context = RuntimeEnvironment.getApplication();
		String email = "profile@test.example";
		// The account is registered with mobile number "0987654321"; the edit screen below shows
		// it as "987654321", without the leading zero.
		TestBackend.post("service/registration_focus.php", "fullName=Ravi Kumar&countryCode=91&mobileNumber=0987654321"
				+ "&corporateUser=2&emailID=" + email + "&city=Pune&password=secret1");
		// "999999" is a logged-in id with no account, so the profile fetch answers Invalid User
		// and no edit screen opens.
		UtilityClass.setLoginUserId(context, "999999");
		HomeScreenActivity home = start(HomeScreenActivity.class, null);
		home.findViewById(R.id.editProfile).performClick();
		awaitReply();
		assertEquals("Invalid User. Please try again.", dialogText());
		assertNull(shadowOf(home).getNextStartedActivity());

		TestBackend.loginAs(context, email);
		home.findViewById(R.id.editProfile).performClick();
		awaitReply();
		// The fetched reply must be saved to profileDetail.json before EditProfile opens, since
		// that is the file UserDetailParser reads.
		assertTrue(new File(context.getFilesDir(), "profileDetail.json").isFile());
		EditProfile edit = next(home, EditProfile.class);
		assertEquals("Ravi Kumar", text(edit, R.id.user_name));
		assertEquals("91", text(edit, R.id.country_code));
		assertEquals("987654321", text(edit, R.id.mobile_no));
		assertEquals("Pune", text(edit, R.id.city_name));
		// The email is shown only as a hint; the field itself stays empty.
		assertEquals("", text(edit, R.id.email_id));
		assertEquals(email, ((EditText) edit.findViewById(R.id.email_id)).getHint().toString());

		((EditText) edit.findViewById(R.id.city_name)).setText("Navi Mumbai");
		edit.findViewById(R.id.submit).performClick();
		awaitReply();
		assertEquals("Your profile has been updated successfully.", dialogText());

		home.findViewById(R.id.editProfile).performClick();
		awaitReply();
		// A new fetch returns the changed city, which shows the update reached the server and not
		// only the screen.
		assertEquals("Navi Mumbai", text(next(home, EditProfile.class), R.id.city_name));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views can be clicked
		// at once; a null intent gives the builder's default.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Comparing class names turns a missing start into an assertion failure that names the
		// expected screen, instead of a NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static void submitLogin(LoginScreenActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.userId)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sumbit).performClick();
	}

	private static void awaitReply() {
		// Returns true once the latest dialog exists and is not a showing progress dialog. This
		// depends on the request's progress dialog becoming the latest dialog as soon as the click
		// starts it; otherwise an earlier result dialog would end the wait at once.
		TestBackend.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	private static String dialogText() {
		// String.valueOf turns the dialog message into plain text that assertEquals and startsWith
		// can compare.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click, so the next started activity
		// is recorded before next() looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
