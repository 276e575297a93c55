package com.quadalia.fightback.pojo;

/**
 * The reply to an alert as AlertResponseParser fills it. Error code 2 means the alert was taken.
 */
public class AlertResponse {

	private int status;
	private int sendNextPacket;
	private int errorCode;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSendNextPacket() {
		return sendNextPacket;
	}

	public void setSendNextPacket(int sendNextPacket) {
		this.sendNextPacket = sendNextPacket;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
