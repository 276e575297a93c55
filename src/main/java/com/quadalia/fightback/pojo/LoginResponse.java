package com.quadalia.fightback.pojo;

/**
 * The reply of validatelogin1.php as LoginParser fills it.
 */
public class LoginResponse {

	private int status;
	/**
	 * -1 until a reply gives a reason, so a reply that cannot be read (no answer) shows the generic
	 * login failure rather than a wrong password.
	 */
	private int reason = -1;
	private String userId;
	private int defaultFlag;
	private String LC;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDefaultFlag(int defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public void setLC(String LC) {
		this.LC = LC;
	}
}
