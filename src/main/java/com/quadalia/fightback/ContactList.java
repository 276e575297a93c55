/*
 * Shows every phone number in the device contacts as a checkable row and saves the ticked ones as
 * the user's emergency contacts. loadPhoneContacts fills two parallel lists that the adapter reads
 * by position. Ticking a row adds or removes its number in the static mRetainedContacts, which the
 * save button checks and then hands, as a copy, to SaveContactsTask. saveContacts posts the list
 * and, on a "0" reply, stores it in preferences for SelectedContacts to read back.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;
import com.syratix.fb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the phone's contacts that have a number and lets the user pick up to five of them as the
 * emergency contacts. The picks are kept in a static selection, keyed by number, until
 * clearRetainedContacts() or a successful save.
 */
public class ContactList extends Activity implements View.OnClickListener {

	public static final String TAG = "ContactList";
	/**
	 * A selection of 5 can be saved and one of 6 cannot; the checkboxes let any number be ticked,
	 * and only the save button applies this limit.
	 */
	private static final int MAX_CONTACTS = 5;

	/**
	 * The picked contacts, number -> name, in the order they were picked. SelectedContacts puts
	 * the saved contacts in here before it opens this screen.
	 */
	static LinkedHashMap<String, String> mRetainedContacts = new LinkedHashMap<String, String>();

	/**
	 * mNames and mNumbers are parallel: index i of each describes the same row, so they are
	 * appended together.
	 */
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayList<String> mNumbers = new ArrayList<String>();
	private ListView mContactListView;
	private Button mSaveBtn, mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);

		mContactListView = (ListView) findViewById(R.id.contact_list_view);
		mSaveBtn = (Button) findViewById(R.id.select_contacts_ok);
		mBackBtn = (Button) findViewById(R.id.contact_back);
		mSaveBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

		loadPhoneContacts();
		mContactListView.setAdapter(new PhoneContactAdapter());
	}

	public static void clearRetainedContacts() {
		mRetainedContacts.clear();
	}

	/**
	 * Reads the name and number of every phone entry from the contacts provider. ';' and '=' are
	 * stripped here, since they separate the entries of the stored contacts.
	 */
	private void loadPhoneContacts() {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// One row comes back per phone number, so a contact with two numbers gives two rows,
		// sorted by display name.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		if (cursor == null) {
			MitraLog.e(TAG, "no contacts provider");
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				// Rows without a number are skipped, and a row without a name shows its number as
				// the name.
				if (number == null)
					continue;
				String name = cursor.getString(0);
				mNames.add(stripSeparators(name == null ? number : name));
				mNumbers.add(stripSeparators(number));
			}
		} finally {
			cursor.close();
		}
		MitraLog.i(TAG, "phone contacts " + mNumbers.size());
	}

	/**
	 * For example "A=B;C" becomes "ABC", so a value cannot break the "name=number" entries joined
	 * by ";" that SelectedContacts splits.
	 */
	private static String stripSeparators(String value) {
		return value.replace(";", "").replace("=", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_contacts_ok:
			// The checks run in order (nothing picked, more than five, no network), and the
			// request starts only when all three pass.
			if (mRetainedContacts.isEmpty()) {
				showMessage(this, Constants.CONTACTS_NOT_ADDED);
			} else if (mRetainedContacts.size() > MAX_CONTACTS) {
				showMessage(this, Constants.SELECT_ONLY_FIVE_CONTACT);
			} else if (UtilityClass.checkNetwork(this) == 0) {
				UtilityClass.showNetworkNotAvailable(this);
			} else {
				// A copy is passed because doInBackground iterates the map on another thread while
				// ticking rows keeps changing mRetainedContacts.
				new SaveContactsTask(new LinkedHashMap<String, String>(mRetainedContacts)).execute();
			}
			break;

		case R.id.contact_back:
			finish();
			break;
		}
	}

	static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Posts the user id and the contacts (number -> name) to SAVE_CONTACT_URL as repeated
	 * name/number pairs. When the server answers "0" they become the saved contacts of the
	 * logged-in name ("name=number" entries joined by ";") and its contact flag is set. Call it
	 * off the main thread; it returns whether the contacts were saved.
	 */
	static boolean saveContacts(Context context, Map<String, String> contacts) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", UtilityClass.getUserId(context)));
		StringBuilder mapping = new StringBuilder();
		// For {123 -> Ann, 456 -> Bob} this posts userId, name=Ann, number=123, name=Bob,
		// number=456 and builds the mapping "Ann=123;Bob=456".
		for (Map.Entry<String, String> contact : contacts.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair("name", contact.getValue()));
			nameValuePairs.add(new BasicNameValuePair("number", contact.getKey()));
			if (mapping.length() > 0)
				mapping.append(";");
			mapping.append(contact.getValue()).append("=").append(contact.getKey());
		}
		String response;
		try {
			response = UtilityClass.doPost(Constants.SAVE_CONTACT_URL, nameValuePairs);
		} catch (IOException e) {
			MitraLog.e(TAG, "saving contacts failed " + e);
			return false;
		}
		MitraLog.i(TAG, "save contacts response " + response);
		// The reply is trimmed, so "0" followed by a newline still counts; any other reply leaves
		// the stored contacts as they were.
		if (!"0".equals(response.trim()))
			return false;

		String username = UtilityClass.getLoggedInUserName();
		// The mapping replaces what was stored for this name rather than merging with it, so the
		// map passed in must be the full new list.
		context.getSharedPreferences(Constants.SHARE_PREF_NAME_MAPPING, Context.MODE_PRIVATE).edit()
				.putString(Constants.SELECTED_CONTACTS_MAPPING + username, mapping.toString()).commit();
		SharedPreferences sharePref = context.getSharedPreferences(Constants.SHARE_PREF_NAME,
				Context.MODE_PRIVATE);
		sharePref.edit().putBoolean(Constants.SELECT_CONTACT_FLAG + username, true).commit();
		return true;
	}

	private class SaveContactsTask extends AsyncTask<Void, Void, Boolean> {

		private Map<String, String> contacts;

		SaveContactsTask(Map<String, String> contacts) {
			this.contacts = contacts;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveContacts(ContactList.this, contacts);
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
			if (saved) {
				Toast.makeText(ContactList.this, Constants.CONTACTS_UPDATED_SUCCESS, Toast.LENGTH_SHORT).show();
				// The selection is cleared only here; after a failed save it stays, so the user
				// can press save again.
				clearRetainedContacts();
				Intent intent = new Intent(ContactList.this, SelectedContacts.class);
				// With CLEAR_TOP, activities above an earlier SelectedContacts in the task are
				// closed, and the SelectedContacts shown runs onResume, which reads the list just
				// stored.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				showMessage(ContactList.this, Constants.REQUEST_FAIL);
			}
		}
	}

	private class PhoneContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNumbers.size();
		}

		@Override
		public Object getItem(int position) {
			return mNumbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = LayoutInflater.from(ContactList.this).inflate(R.layout.contact_list_item, parent, false);
			final String name = mNames.get(position);
			final String number = mNumbers.get(position);
			((TextView) row.findViewById(R.id.contact_name)).setText(name);
			((TextView) row.findViewById(R.id.contact_number)).setText(number);
			final CheckBox check = (CheckBox) row.findViewById(R.id.check);
			// Rows are recycled, so the tick is reset from the selection on every bind. An
			// OnClickListener is used because setChecked does not fire it, so this reset never
			// changes the selection.
			check.setChecked(mRetainedContacts.containsKey(number));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs, the box has already toggled, so isChecked gives
					// the new state. Because the number is the key, two contacts sharing a number
					// count once, and the later name replaces the earlier one.
					if (check.isChecked())
						mRetainedContacts.put(number, name);
					else
						mRetainedContacts.remove(number);
				}
			});
			return row;
		}
	}
}
