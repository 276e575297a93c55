/*
 * Builds contact rows for a list: the constructor fetches a LayoutInflater from the given Context,
 * and each getView call inflates contact_list_item_view and looks up its name, number and mail
 * views. The looked-up views are kept in shared instance fields, so they always point at the row
 * inflated most recently.
 */
package com.quadalia.fightback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratix.fb.R;

public class ContactListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	LinearLayout mLinearLayout;
	TextView mContactName;
	TextView mContactNumber;
	EditText mContactMailID;

	public ContactListAdapter(Context context) {
		super();
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		{
			// The inflater is given a null parent and convertView is not consulted, so each call
			// builds a new row from the layout file.
			mLinearLayout = (LinearLayout) mLayoutInflater.inflate(
					R.layout.contact_list_item_view, null);
			mContactName = (TextView) mLinearLayout
					.findViewById(R.id.contact_name);
			mContactNumber = (TextView) mLinearLayout
					.findViewById(R.id.contact_number);
			// The mail view is cast to EditText, so the layout must declare contact_mail_id as an
			// EditText or this cast throws ClassCastException.
			mContactMailID = (EditText) mLinearLayout
					.findViewById(R.id.contact_mail_id);
			return null;
		}

	}
}
