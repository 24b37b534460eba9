/*
 * Serializable holder for one person in a contact list and the last message exchanged with them;
 * every field is a string with a plain getter and setter, and nothing is checked or converted.
 */
package com.aldemex.bbs.beans;

import java.io.Serializable;

/**
 * A followed doctor, a fan, a consulting patient or a commentator, with the last message.
 */
public class AttentionBean implements Serializable {
	/**
	 * A fixed serialization version, so serialized copies stay readable as long as the fields keep
	 * a compatible shape.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String url;
	private String lastContent;
	private String lastTime;
	private String read_flag;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}
}
