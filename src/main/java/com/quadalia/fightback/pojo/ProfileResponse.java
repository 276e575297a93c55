/*
 * Carries the five string fields of one user's profile; each stays null until its setter runs.
 * UserDetailParser sets all five from one userDetails entry, and the tests read them back through
 * the getters.
 */
package com.quadalia.fightback.pojo;

/**
 * One user's details from displayUserDetails_focus.php, as UserDetailParser reads them.
 */
public class ProfileResponse {

	/**
	 * Set from the reply's fullName key, so this holds the whole name as registered, for example
	 * "Asha Rao", not only a first name.
	 */
	private String userName;
	private String countryCode;
	private String mobileNo;
	private String emailAddress;
	private String city;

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

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
