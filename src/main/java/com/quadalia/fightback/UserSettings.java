/*
 * A settings menu whose buttons open the contacts screen, open help, show the exit dialog, or
 * close the menu. Which contacts screen opens depends on a per-user flag in the "CONTACT_PREF"
 * preferences. onActivityResult handles PICK_CONTACT and request code 2305; the second one ends
 * the whole process.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.canvas.fightback.util.UtilityClass;
import com.syratix.fb.R;

public class UserSettings extends Activity implements View.OnClickListener{
	
	Button mContact, mFacebook, mExit, mHelp, mGoToHome;
	public static final int PICK_CONTACT = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_settings_layout);		
		mContact = (Button) findViewById(R.id.add_con);
		mFacebook = (Button) findViewById(R.id.alert_onfb);
		mExit = (Button) findViewById(R.id.exit_set);
		mHelp = (Button) findViewById(R.id.help_set);
		mGoToHome = (Button) findViewById(R.id.gohome);

		mContact.setOnClickListener(this);
		mFacebook.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mGoToHome.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {

		// The contact selection that ContactList keeps is cleared whenever this screen is
		// destroyed.
		ContactList.clearRetainedContacts();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch(v.getId())
		{
		
		case R.id.add_con:
			String username = UtilityClass.getLoggedInUserName();
			SharedPreferences sharePref = getSharedPreferences("CONTACT_PREF", MODE_PRIVATE);
			// The key joins "contact_flag" with the username, so each user has a separate flag;
			// for example, user "sam" reads "contact_flagsam". An absent flag counts as false and
			// opens ContactList.
			boolean isContactSelected = sharePref.getBoolean("contact_flag"+username, false);
			if(isContactSelected)
				intent = new Intent(this, SelectedContacts.class);
			else
				intent = new Intent(this, ContactList.class);
			startActivity(intent);  
			break;			
			
		case R.id.help_set:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);     
			break;
			
		case R.id.exit_set:
			// The hover background is set before the dialog shows and is not reset here.
			v.setBackgroundResource(R.drawable.soft_key_hover);
			UtilityClass.showExitDialog(this);
			break;	
			
		case R.id.gohome:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) 
		{
		case (PICK_CONTACT) :
			if (resultCode == Activity.RESULT_OK) 
			{
				Uri contactData = data.getData();
				// Reads the "name" and "number" columns of the first row. getColumnIndexOrThrow
				// throws if either column is missing.
				Cursor c =  managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) 
				{

					String name      = c.getString(c.getColumnIndexOrThrow("name"));
					int phone  = c.getInt(c.getColumnIndexOrThrow("number"));
				}
			}
			break;
		// A result for request 2305 ends the app's process. If killProcess throws, the error is
		// logged and only this activity finishes.
		case 2305:
			try
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}catch(Exception ex)
			{
				Log.d("========== kill process ", "Exception in Kill Process.: "+ex.toString());
				finish();
			}
			break;
		}
	}

}
