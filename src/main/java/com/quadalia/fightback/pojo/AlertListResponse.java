package com.quadalia.fightback.pojo;

/**
 * One alert type of the login reply (alertId, alert), kept in OtherAlerts.
 */
public class AlertListResponse {

	private int alertID;
	private String alert;

	public void setAlertID(int alertID) {
		this.alertID = alertID;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
}
