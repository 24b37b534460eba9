package com.aldemex.bdk.login.bean;

/**
 * The "tbPushuser" object of the login JSON.
 */
public class PushUserBean {
	private int userid;
	private String channelId;
}
