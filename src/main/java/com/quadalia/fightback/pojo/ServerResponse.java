package com.quadalia.fightback.pojo;

/**
 * The code and description attributes of a Status reply, as GenericXmlParser fills them.
 */
public class ServerResponse {

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
