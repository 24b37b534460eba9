package com.aldemex.bdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台获取消息的服务, started with the action "com.bdk.service.newmsg".
 */
public class NewMsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
