package com.quadalia.fightback.pojo;

import android.util.Log;

/**
 * The app's logging front to android.util.Log. A null message is logged as "null", because
 * callers log server replies that may be null and Log itself does not accept one.
 */
public class MitraLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
