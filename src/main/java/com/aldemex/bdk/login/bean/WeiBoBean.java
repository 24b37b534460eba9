/*
 * Read-only holder of a Weibo account's id, name, location and gender, all kept as strings.
 */
package com.aldemex.bdk.login.bean;

/**
 * A Weibo account, for registering through Weibo.
 */
public class WeiBoBean {
	private String id;
	private String name;
	private String location;
	private String gender;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getGender() {
		return gender;
	}
}
