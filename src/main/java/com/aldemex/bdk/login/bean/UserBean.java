/*
 * Holds the logged-in user as read from the login JSON. Every field is read-only except birthday,
 * and gender is also a public field.
 */
package com.aldemex.bdk.login.bean;

/**
 * The logged-in user, read by Gson from the login JSON. gender true is male.
 */
public class UserBean {
	private int userid;
	private String loginName;
	private String password;
	private String name;
	/**
	 * Unlike the other fields, gender is public, so it can be read directly or through isGender.
	 */
	public boolean gender;
	private String birthday;
	private String email;
	private String mobilePhone;
	private String homeAddress;
	private String sg;
	private String tz;
	private int nationality;

	public int getUserid() {
		return userid;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return name;
	}

	public boolean isGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * birthday is the one value a caller can change after parsing.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public String getSg() {
		return sg;
	}

	public String getTz() {
		return tz;
	}

	public int getNationality() {
		return nationality;
	}
}
