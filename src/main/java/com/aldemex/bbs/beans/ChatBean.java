/*
 * Holder for one chat message as plain strings: the sender's id and name, the text, the time, a
 * send flag, an address and a read flag. There is no logic, so each value is stored exactly as set
 * and an unset one stays null.
 */
package com.aldemex.bbs.beans;

/**
 * One chat message, as kept in tb_chat and tb_consult_chat.
 */
public class ChatBean {
	/**
	 * primary_id has a setter but no getter, so it can be written but not read back through this
	 * class.
	 */
	private String primary_id;
	private String userId;
	private String userName;
	private String content;
	private String time;
	/**
	 * Both flags are kept as text, not booleans, so they hold whatever value the caller supplies.
	 */
	private String send_flag;
	private String url;
	private String read_flag;

	public void setPrimary_id(String primary_id) {
		this.primary_id = primary_id;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSend_flag() {
		return send_flag;
	}

	public void setSend_flag(String send_flag) {
		this.send_flag = send_flag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}
}
