/*
 * Holder for one reply to a topic, tied to it by topicid, with the author, the text, the time, two
 * flags and an address, all as plain strings with getters and setters. Nothing is parsed or
 * checked, so a value that is never set stays null.
 */
package com.aldemex.bbs.beans;

/**
 * One reply to a topic, from reply!getAllreplyByTopicid or a push message.
 */
public class CommentBean {
	private String topicid;
	private String userId;
	private String userName;
	private String content;
	private String time;
	/**
	 * send_flag and read_flag are stored as text, not booleans.
	 */
	private String send_flag;
	private String read_flag;
	private String url;

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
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

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
