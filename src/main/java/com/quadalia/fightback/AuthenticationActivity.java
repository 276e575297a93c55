package com.quadalia.fightback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.pojo.MitraLog;

/**
 * Gate for a returning user. With a stored login the logged-in name is made known again (it keys
 * the saved contacts) and the home screen opens; without one the login screen opens. It shows no
 * layout and finishes itself.
 */
public class AuthenticationActivity extends Activity {

	public static final String TAG = "AuthenticationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
		Intent intent;
		if (prefs.getString("USER_ID", null) != null) {
			MitraLog.i(TAG, "stored login found");
			UtilityClass.setLoggedInUserName(prefs.getString("USER_NAME", null));
			intent = new Intent(this, HomeScreenActivity.class);
		} else {
			MitraLog.i(TAG, "no stored login");
			intent = new Intent(this, LoginScreenActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
