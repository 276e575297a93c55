package com.canvas.fightback.util;

import com.quadalia.fightback.pojo.AlertListResponse;

import java.util.ArrayList;

/**
 * Process-wide list of the alert types that the login reply names. LoginParser appends to it.
 */
public class OtherAlerts {

	private static OtherAlerts uniqInstance;
	private ArrayList<AlertListResponse> otherAlertList = new ArrayList<AlertListResponse>();

	private OtherAlerts() {
	}

	public static synchronized OtherAlerts getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new OtherAlerts();
		}
		return uniqInstance;
	}

	public ArrayList<AlertListResponse> getOtherAlertList() {
		return otherAlertList;
	}
}
