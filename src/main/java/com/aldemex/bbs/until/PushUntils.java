package com.aldemex.bbs.until;

import android.content.Context;

import com.aldemex.bbs.beans.ChatBean;
import com.aldemex.bbs.beans.CommentBean;

/**
 * The push and chat state that the push receiver and the community screens share.
 */
public class PushUntils {
	// 是否医生
	public static boolean isDoctor = false;
	// "1" while a user is logged in
	public static String login = "0";
	// 百度推送绑定的id
	public static String phoneId = "";
	public static String channelId = "";
	// 当前聊天的对象，""为没有
	public static String chatAccount = "";
	public static String chatName = "";
	// 当前咨询的对象
	public static String consultAccount = "";
	public static String consultName = "";
	// 0 关注聊天, 1 咨询
	public static int chat_int = 0;
	public static String topicId = "";
	public static String recordId = "";
	// 我的头像
	public static String myUrl = "";
	public static ChatBean newMsg;
	public static CommentBean commentBean;
	public static int notify = 0;

	/**
	 * 保存百度推送的绑定状态
	 */
	public static void setBind(Context context, boolean bind) {
		context.getSharedPreferences("push", Context.MODE_PRIVATE).edit()
				.putBoolean("bind", bind).commit();
	}
}
