package com.quadalia.fightback.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of displayUserDetails_focus.php: code "0" with the user's details, or another code
 * with a description and no details.
 */
public class UserDetailResponse {

	private String code;
	private String description;
	private List<ProfileResponse> individualResponse = new ArrayList<ProfileResponse>();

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

	public List<ProfileResponse> getIndividualResponse() {
		return individualResponse;
	}

	public void setIndividualResponse(List<ProfileResponse> individualResponse) {
		this.individualResponse = individualResponse;
	}
}
