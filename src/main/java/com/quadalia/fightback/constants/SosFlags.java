/*
 * Lazily creates one shared instance holding two int flags, each -1 until its setter runs.
 * getInstance is synchronized, so concurrent first calls receive the same object, but the getters
 * and setters are not synchronized.
 */
package com.quadalia.fightback.constants;

public class SosFlags {
	
	private static SosFlags uniqInstance;
	private int alert_type_raise = -1;
	private int send_sos_alert_first = -1;

	public static synchronized SosFlags getInstance() {

		if (uniqInstance == null) {
			uniqInstance = new SosFlags();
		}
		return uniqInstance;
	}

	public int getAlert_type_raise() {
		return alert_type_raise;
	}

	public void setAlert_type_raise(int alert_type_raise) {
		this.alert_type_raise = alert_type_raise;
	}

	public int getSend_sos_alert_first() {
		return send_sos_alert_first;
	}

	public void setSend_sos_alert_first(int send_sos_alert_first) {
		this.send_sos_alert_first = send_sos_alert_first;
	}

}
