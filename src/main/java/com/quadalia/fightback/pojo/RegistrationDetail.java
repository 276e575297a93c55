/*
 * Keeps one lazily created instance holding the six registration form fields, so values typed on
 * one screen are still there when a later screen reads them. Fields are null until set and nothing
 * here resets them, so a later submission resends the earlier values unless every setter runs
 * again, as AccountTest's second ConfirmPassword shows.
 */
package com.quadalia.fightback.pojo;

/**
 * Process-wide holder of the registration form, filled by UserRegistration and read by
 * ConfirmPassword.
 */
public class RegistrationDetail {

	private static RegistrationDetail uniqInstance;

	private String name;
	private String mobileNo;
	private String city;
	private String emailId;
	private String password;
	private String code;

	private RegistrationDetail() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances and split the form
	 * between them.
	 */
	public static synchronized RegistrationDetail getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new RegistrationDetail();
		}
		return uniqInstance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
