/*
 * Drives the contact-saving flow under Robolectric. A fake provider, registered under the contacts
 * authority, serves a fixed phone list. Each screen is built from the intent the previous screen
 * actually started. The backend's stored contacts are compared as "name=number" strings. Each test
 * logs in through TestBackend before opening any screen, and setUp resets the shared state that
 * would otherwise leak between tests. Helpers find list rows by their visible text, tick their
 * check boxes or press their delete area, and read the newest alert dialog.
 */
package com.quadalia.fightback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quadalia.fightback.constants.Constants;
import com.syratix.fb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Six entries, one more than the five the save check accepts, so ticking every one reaches the
	 * over-limit branch. Each row holds the display name first and the number second.
	 */
	static final String[][] PHONE = { { "Asha Rao", "9000000001" }, { "Bina Das", "9000000002" },
			{ "Chitra Iyer", "9000000003" }, { "Deepa Nair", "9000000004" }, { "Esha Sen", "9000000005" },
			{ "Farah Khan", "9000000006" } };

	/** The phone's contacts as the contacts provider serves Phone.CONTENT_URI. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers only Phone.CONTENT_URI and returns null for any other URI. The cursor takes the
		 * caller's projection. MatrixCursor's add(column, value) fills only columns present in
		 * that projection, so a query that omits the name or number column gets rows without that
		 * value.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (!Phone.CONTENT_URI.equals(uri)) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] contact : PHONE) {
				cursor.newRow().add(Phone.DISPLAY_NAME, contact[0]).add(Phone.NUMBER, contact[1]);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return Phone.CONTENT_TYPE;
		}

		/**
		 * Writes are outside the fake's scope: insert, delete and update all throw, so any attempt
		 * by the app to change phone contacts fails the test at once.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Application context shared by the login helper and by the SharedPreferences writes in the
	 * tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() {
		// Called only for its side effect of bringing up the shared backend once for the class,
		// before any test logs in.
		TestBackend.get();
	}

	@Before
	public void setUp() {
		// Registered in every setUp so each test's ContentResolver finds the fake provider under
		// the contacts authority.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// ContactList keeps its selection in static state. Clearing it stops ticks from an earlier
		// test from pre-checking rows here.
		ContactList.clearRetainedContacts();
	}

	@Test
	public void userSavesTwoPhoneContactsFromHome() {
		// loginAs returns the id that contactsOf later looks up, which stored() uses to read what
		// the backend saved.
		String userId = TestBackend.loginAs(app, "contacts.home@example.com");
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		// With nothing saved yet, SOS is refused with a dialog instead of starting the alert
		// screen.
		home.findViewById(R.id.push_button).performClick();
		assertEquals("You have not saved the contacts. Please go to Add Contacts and save maximum 5 contacts.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		home.findViewById(R.id.addContactView).performClick();
		// Built from the intent home really started, so any extras home put in it reach
		// ContactList.
		ContactList list = Robolectric.buildActivity(ContactList.class, next(home, ContactList.class)).setup().get();
		pick(list, "Asha Rao");
		pick(list, "Chitra Iyer");
		list.findViewById(R.id.select_contacts_ok).performClick();
		// Saving runs asynchronously. This keeps running main-looper work until ContactList
		// finishes itself after the backend reply.
		TestBackend.idleUntil(list::isFinishing);

		assertEquals(Constants.CONTACTS_UPDATED_SUCCESS, ShadowToast.getTextOfLatestToast());
		// A successful save also starts SelectedContacts; next asserts that and consumes the
		// intent.
		next(list, SelectedContacts.class);
		assertEquals("[Asha Rao=9000000001, Chitra Iyer=9000000003]", stored(userId));

		// Once contacts exist, the same add-contacts view opens SelectedContacts instead of
		// ContactList.
		home.findViewById(R.id.addContactView).performClick();
		SelectedContacts selected = Robolectric.buildActivity(SelectedContacts.class, next(home, SelectedContacts.class))
				.setup().get();
		ListView shown = selected.findViewById(R.id.selected_contact_list);
		// populateItems pushes the adapter's rows into the ListView, so the child count and inner
		// text reflect both saved entries.
		shadowOf(shown).populateItems();
		assertEquals(2, shown.getChildCount());
		assertTrue(shadowOf(shown).innerText(), shadowOf(shown).innerText().contains("Asha Rao 9000000001"));
		assertTrue(shadowOf(shown).innerText(), shadowOf(shown).innerText().contains("Chitra Iyer 9000000003"));

		// With contacts saved, SOS now starts the panic alert screen rather than showing the
		// earlier dialog.
		home.findViewById(R.id.push_button).performClick();
		next(home, PanicAlertActivity.class);
	}

	@Test
	public void savingNeedsOneToFiveContacts() {
		String userId = TestBackend.loginAs(app, "contacts.rules@example.com");
		ContactList list = Robolectric.buildActivity(ContactList.class).setup().get();
		View save = list.findViewById(R.id.select_contacts_ok);
		save.performClick();
		// Saving with no ticks shows the not-added dialog.
		assertEquals(Constants.CONTACTS_NOT_ADDED, latestDialogMessage());

		for (String[] contact : PHONE) {
			pick(list, contact[0]);
		}
		// All six ticked exceeds the limit: the dialog appears, the screen stays open and the
		// backend still holds nothing ("[]").
		save.performClick();
		assertEquals(Constants.SELECT_ONLY_FIVE_CONTACT, latestDialogMessage());
		assertFalse(list.isFinishing());
		assertEquals("[]", stored(userId));

		// Clicking an already ticked box unticks it, leaving five, which the save accepts.
		pick(list, "Farah Khan");
		save.performClick();
		TestBackend.idleUntil(list::isFinishing);
		assertEquals(5, TestBackend.get().contactsOf(userId).size());
	}

	@Test
	public void selectedContactsKeepsTheLastOne() {
		String userId = TestBackend.loginAs(app, "contacts.remove@example.com");
		// Seeds a saved selection in the mapping preferences, keyed by the mapping prefix plus the
		// login name, as name=number pairs joined by semicolons.
		app.getSharedPreferences(Constants.SHARE_PREF_NAME_MAPPING, Context.MODE_PRIVATE).edit()
				.putString(Constants.SELECTED_CONTACTS_MAPPING + "contacts.remove@example.com",
						"Bina Das=9000000002;Esha Sen=9000000005")
				.commit();
		SelectedContacts selected = Robolectric.buildActivity(SelectedContacts.class).setup().get();

		selected.findViewById(R.id.add_contacts_pop).performClick();
		ContactList list = Robolectric.buildActivity(ContactList.class, next(selected, ContactList.class)).setup().get();
		// The list opened from SelectedContacts pre-ticks exactly the two seeded entries and
		// leaves others unticked.
		assertTrue(checkBox(list, "Bina Das").isChecked());
		assertTrue(checkBox(list, "Esha Sen").isChecked());
		assertFalse(checkBox(list, "Asha Rao").isChecked());

		// Removing one of two saves the remainder; the success toast signals the backend reply has
		// arrived.
		remove(selected, "Bina Das");
		TestBackend.idleUntil(() -> Constants.CONTACTS_UPDATED_SUCCESS.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[Esha Sen=9000000005]", stored(userId));

		// Removing the only remaining contact is refused with a dialog, and storage keeps that one
		// entry.
		remove(selected, "Esha Sen");
		assertEquals(Constants.CANNOT_DELETE_ALL_CONTACTS, latestDialogMessage());
		assertEquals("[Esha Sen=9000000005]", stored(userId));
	}

	/**
	 * getNextStartedActivity pops the intent, so each call consumes it. When nothing was started
	 * the intent is null and the test fails with a NullPointerException. Otherwise the target
	 * class is asserted and the intent is returned for building that screen.
	 */
	private static Intent next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Populates the list first, because rows exist only after the adapter has been laid out. Then
	 * it takes the first item containing the text and asserts one was found.
	 */
	private static View row(Activity activity, int listId, String text) {
		ListView listView = activity.findViewById(listId);
		shadowOf(listView).populateItems();
		View row = shadowOf(listView).findItemContainingText(text);
		assertTrue(text + " not listed", row != null);
		return row;
	}

	private static CheckBox checkBox(ContactList list, String name) {
		return row(list, R.id.contact_list_view, name).findViewById(R.id.check);
	}

	private static void pick(ContactList list, String name) {
		checkBox(list, name).performClick();
	}

	private static void remove(SelectedContacts selected, String name) {
		row(selected, R.id.selected_contact_list, name).findViewById(R.id.delete_contact_layout).performClick();
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Renders the backend's contacts with List.toString, e.g. two entries give "[A=1, B=2]" and
	 * none gives "[]".
	 */
	private static String stored(String userId) {
		List<String> out = new ArrayList<String>();
		for (String[] contact : TestBackend.get().contactsOf(userId)) {
			out.add(contact[0] + "=" + contact[1]);
		}
		return out.toString();
	}
}
