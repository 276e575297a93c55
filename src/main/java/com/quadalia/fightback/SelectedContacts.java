/*
 * Lists the emergency contacts saved for the logged-in name and lets the user add or remove them.
 * onResume reloads them from preferences into mSavedContacts and mNumbers, which the adapter
 * reads. Adding hands them to ContactList's static selection, and removing saves the remaining
 * list through ContactList.saveContacts and reloads it on success.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.MitraLog;
import com.syratix.fb.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the saved emergency contacts of the logged-in name. A contact can be removed, except the
 * last one; the remaining list is saved through ContactList.saveContacts.
 */
public class SelectedContacts extends Activity implements View.OnClickListener {

	public static final String TAG = "SelectedContacts";

	/**
	 * The saved contacts, number -> name, in their stored order; mNumbers holds the same numbers
	 * by list position.
	 */
	private LinkedHashMap<String, String> mSavedContacts = new LinkedHashMap<String, String>();
	private ArrayList<String> mNumbers = new ArrayList<String>();
	private ListView mSelectedListView;
	private Button mAddContacts, mGoHome;
	private SelectedContactAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contents_contacts_display);

		mSelectedListView = (ListView) findViewById(R.id.selected_contact_list);
		mAddContacts = (Button) findViewById(R.id.add_contacts_pop);
		mGoHome = (Button) findViewById(R.id.go_homebtn_pop);
		mAddContacts.setOnClickListener(this);
		mGoHome.setOnClickListener(this);

		// The adapter must exist before onResume, since loadSavedContacts calls
		// notifyDataSetChanged on it.
		mAdapter = new SelectedContactAdapter();
		mSelectedListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up a list that ContactList saved while this screen was
		// hidden.
		loadSavedContacts();
		if (mSavedContacts.isEmpty())
			Toast.makeText(this, Constants.SELECT_ATLEAST_ONE_CONTACT, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the "name=number" entries, joined by ";", stored for the logged-in name.
	 */
	private void loadSavedContacts() {
		String mapping = getSharedPreferences(Constants.SHARE_PREF_NAME_MAPPING, Context.MODE_PRIVATE)
				.getString(Constants.SELECTED_CONTACTS_MAPPING + UtilityClass.getLoggedInUserName(), "");
		mSavedContacts.clear();
		// A missing entry gives "", whose one piece has no "=" and is skipped, so the map ends up
		// empty. "Ann=123;Bob=456" gives 123 -> Ann and 456 -> Bob; a repeated number keeps its
		// first place but takes the later name.
		for (String entry : mapping.split(";")) {
			String[] contact = entry.split("=", 2);
			if (contact.length == 2)
				mSavedContacts.put(contact[1], contact[0]);
		}
		mNumbers.clear();
		// mNumbers is rebuilt from the keys so that list position i shows the i-th stored contact.
		mNumbers.addAll(mSavedContacts.keySet());
		mAdapter.notifyDataSetChanged();
		MitraLog.i(TAG, "saved contacts " + mNumbers.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contacts_pop:
			// The saved contacts are merged into the selection so they show as ticked and the next
			// save posts them together with the new picks.
			ContactList.mRetainedContacts.putAll(mSavedContacts);
			startActivity(new Intent(this, ContactList.class));
			break;

		case R.id.go_homebtn_pop:
			finish();
			break;
		}
	}

	private void removeContact(String number) {
		// At least one contact must stay saved, so removing the last one is refused.
		if (mSavedContacts.size() <= 1) {
			ContactList.showMessage(this, Constants.CANNOT_DELETE_ALL_CONTACTS);
		} else if (UtilityClass.checkNetwork(this) == 0) {
			UtilityClass.showNetworkNotAvailable(this);
		} else {
			// The removal is made on a copy; mSavedContacts stays as it was until the save
			// succeeds, so after a failure the list is unchanged.
			LinkedHashMap<String, String> remaining = new LinkedHashMap<String, String>(mSavedContacts);
			remaining.remove(number);
			new RemoveContactTask(remaining).execute();
		}
	}

	private class RemoveContactTask extends AsyncTask<Void, Void, Boolean> {

		private LinkedHashMap<String, String> contacts;

		RemoveContactTask(LinkedHashMap<String, String> contacts) {
			this.contacts = contacts;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ContactList.saveContacts(SelectedContacts.this, contacts);
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
			if (saved) {
				Toast.makeText(SelectedContacts.this, Constants.CONTACTS_UPDATED_SUCCESS, Toast.LENGTH_SHORT).show();
				// saveContacts has stored the new list by now, so reading it back refreshes the
				// rows.
				loadSavedContacts();
			} else {
				ContactList.showMessage(SelectedContacts.this, Constants.REQUEST_FAIL);
			}
		}
	}

	private class SelectedContactAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = LayoutInflater.from(SelectedContacts.this).inflate(R.layout.selected_contact_list_item, parent, false);
			final String number = mNumbers.get(position);
			((TextView) row.findViewById(R.id.selected_name)).setText(mSavedContacts.get(number));
			((TextView) row.findViewById(R.id.selected_number)).setText(number);
			// The listener is set on every bind because rows are recycled; each one captures the
			// number its row shows now.
			row.findViewById(R.id.delete_contact_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeContact(number);
				}
			});
			return row;
		}
	}
}
