package com.quadalia.fightback.pojo;

/**
 * statusCode and statusDescription of a statusResponse reply, as NewGenericXmlParser fills them.
 */
public class NewServerResponse {

	private int statusCode;
	private String statusDescription;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
}
