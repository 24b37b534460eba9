/*
 * Serializable holder for a doctor's profile. Only name has a setter; the other fields have
 * getters only, so code in this class can read them but cannot set them.
 */
package com.aldemex.bbs.beans;

import java.io.Serializable;

/**
 * A doctor as user!getDoctorInfo answers it.
 */
public class DoctorBean implements Serializable {
	/**
	 * A fixed serialization version for copies written through Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String userid;
	private String name;
	private String url;
	private String gender;
	private String displayName;
	private String mobilePhone;
	private String hName;
	private String doctorBrief;

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getGender() {
		return gender;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getHName() {
		return hName;
	}

	public String getDoctorBrief() {
		return doctorBrief;
	}
}
