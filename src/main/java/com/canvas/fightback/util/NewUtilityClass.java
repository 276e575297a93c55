package com.canvas.fightback.util;

/**
 * Holds the phone's IMSI (subscriber id), which WSADemo reads from TelephonyManager when it starts
 * and the app status updates send.
 */
public class NewUtilityClass {

	private static String mIMSI;

	public static String getIMSI() {
		return mIMSI;
	}

	public static void setIMSI(String imsi) {
		mIMSI = imsi;
	}
}
