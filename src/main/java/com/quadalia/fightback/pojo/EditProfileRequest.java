/*
 * Keeps one lazily created instance of the five edit-profile form fields, so a form screen and a
 * later request builder share the same values without passing them along. Every field is null
 * until its setter runs and keeps its last value for the life of the process, because nothing here
 * clears or replaces the instance.
 */
package com.quadalia.fightback.pojo;

/**
 * Process-wide holder of the edit profile form, filled by EditProfile and read by
 * EditProfileAsyncTask when it builds the request.
 */
public class EditProfileRequest {

	private static EditProfileRequest uniqInstance;

	private String userName;
	private String countryCode;
	private String mobileNo;
	private String city;
	private String emailAddress;

	private EditProfileRequest() {
	}

	/**
	 * Synchronized so that two threads calling this first at the same moment cannot each create an
	 * instance; after the first call, every caller gets the same object.
	 */
	public static synchronized EditProfileRequest getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new EditProfileRequest();
		}
		return uniqInstance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
