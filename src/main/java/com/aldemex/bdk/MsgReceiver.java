/*
 * Receives Baidu Frontia push callbacks and turns them into local storage writes, screen hand-offs
 * and listener calls. onMessage acts only while this app's activity is on top and that activity is
 * not HomeActivity. It parses a JSON body with a numeric "type" and a "data" object and dispatches
 * on the type. Every case except 6 requires PushUntils.login to be "1". Most cases write through
 * DataService, notify the listeners in the public static event lists, then acknowledge to the
 * server with clientResponse. A notification click fetches the user's results on a background
 * thread and picks a screen from the answer.
 */
package com.aldemex.bdk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.activity.ChatActivity;
import com.aldemex.bbs.activity.CommentsActivity;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.ChatBean;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bdk.common.HttpUtils;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.ecgMeasurement.activity.DialogActivity;
import com.aldemex.bdk.ecgMeasurement.activity.ExpertResults;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.aldemex.bdk.login.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver extends FrontiaPushMessageReceiver {
	/**
	 * Set in cases 0 and 8 before updateMsg and updateConsult run, so this.chatBean inside those
	 * helpers is the same object as their parameter.
	 */
	private ChatBean chatBean;
	private CommentBean commentBean;
	private DataService dataService;
	private FinalHttp finalHttp;
	private AjaxParams ajaxParams;
	/**
	 * Results endpoint posted to in onNotificationClicked with the user's customerId.
	 */
	private static String url = UrlUtil.GET_RESULTS;
	/**
	 * Public static lists shared by all receiver instances; whatever objects sit in them are
	 * called in order. An empty list simply means no callback.
	 */
	public static ArrayList<UpdateFriendEvent> updateFriendEvent = new ArrayList<UpdateFriendEvent>();
	public static ArrayList<CommentEvent> commentEvents = new ArrayList<CommentEvent>();
	public static ArrayList<NewTopicEvent> newTopicEvent = new ArrayList<NewTopicEvent>();
	public static ArrayList<NewExpertResultEvent> newExpertResultEvent = new ArrayList<NewExpertResultEvent>();
	public static ArrayList<DiagnoseEvent> diagnoseEvents = new ArrayList<DiagnoseEvent>();

	/**
	 * errorCode 0 marks the device bound and keeps the push userId and channelId in PushUntils.
	 * Codes 1000 and 30600 show a network toast, and any other code is only logged.
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.v("on response", responseString);
		if (errorCode == 0) { // 绑定成功
			PushUntils.setBind(context, true);
			PushUntils.phoneId = userId;
			PushUntils.channelId = channelId;
		} else if (errorCode == 1000 || errorCode == 30600) {
			// 检查网络失败 30600 内部错误，重试解决
			Toast.makeText(context, "网络异常", 2000).show();
		}

	}

	@Override
	public void onDelTags(Context context, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {

	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2,
			String arg3) {

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// Both lookups read the top activity of the most recent running task. A message is handled
		// only when this app is in front and its top screen is not HomeActivity; otherwise it is
		// dropped without acknowledgement.
		if (getCurrentPackage(context).equals(context.getPackageName())
				&& !getCurrentTask(context).equals(
						HomeActivity.class.getName())) {
			Log.v("msg", message + "--" + customContentString);
			// 根据推送信息的类型分别处理
			dataService = new DataService(context);
			String token = "";
			if (message != null) {
				try {
					// A missing "type" or "data" key throws JSONException, caught at the end, so
					// nothing is stored or acknowledged for that message.
					JSONObject jsonObject = new JSONObject(message);
					token = jsonObject.getString("type");
					JSONObject data = jsonObject.getJSONObject("data");
					String recordId = "";
					int type = Integer.parseInt(token);
					Log.v("---type----", String.valueOf(type));

					// Type 3 and any type above 9 reach default and do nothing.
					switch (type) {
					case 0:
						// 聊天信息
						if (PushUntils.login.equals("1")) {
							// Every pushed chat message is stored with send_flag "1" and read_flag
							// "1", whatever the payload holds.
							chatBean = new ChatBean();
							chatBean.setUserId(data.getString("userId"));
							chatBean.setUserName(data.getString("userName"));
							chatBean.setSend_flag("1");
							chatBean.setTime(data.getString("date"));
							chatBean.setContent(data.getString("content"));
							chatBean.setUrl(data.getString("url"));
							chatBean.setRead_flag("1");
							recordId = data.getString("recordId");
							updateMsg(chatBean, context, dataService);

							// The acknowledgement carries the same type code and the server's
							// recordId, and is sent only after the local update.
							clientResponse("0", recordId);
						}
						break;
					case 1:
						// 话题评论信息 ---- 数据包含评论的基本信息包括发送者当前ID
						if (PushUntils.login.equals("1")) {
							commentBean = new CommentBean();
							commentBean.setUserId(data.getString("userId"));
							commentBean.setUrl(data.getString("url"));
							commentBean.setContent(data.getString("content"));
							commentBean.setSend_flag(data
									.getString("send_flag"));
							commentBean.setUserName(data.getString("userName"));
							commentBean.setTime(data.getString("time"));
							commentBean.setTopicid(data.getString("topicid"));
							recordId = data.getString("recordId");
							// The recordId is also kept in PushUntils, besides being sent in the
							// acknowledgement.
							PushUntils.recordId = recordId;
							updateComment(commentBean, context, dataService);
							clientResponse("1", recordId);
						}
						break;
					case 2:
						// 关注提醒
						if (PushUntils.login.equals("1")) {
							// The new entry starts with read_flag "0" and an empty last content
							// and time; updateMsg later fills these through updateAttentionBean.
							AttentionBean attentionBean = new AttentionBean();
							attentionBean.setLastContent("");
							attentionBean.setLastTime("");
							attentionBean.setRead_flag("0");
							attentionBean.setUrl(data.getString("url"));
							attentionBean.setUserId(data.getString("userId"));
							attentionBean.setUserName(data
									.getString("userName"));
							recordId = data.getString("recordId");
							// 保存数据库
							updateAttention(context, dataService,
									attentionBean);
							clientResponse("2", recordId);
						}

						break;
					case 4:
						// 最新话题提醒
						if (PushUntils.login.equals("1")) {
							// Case 4 only notifies listeners: nothing is stored and no
							// acknowledgement is sent.
							if(newTopicEvent.size()>0){

								for(int i=0;i<newTopicEvent.size();i++){
									newTopicEvent.get(i).onNewTopic();
								}
							}
						}
						break;
					case 5:
						if (PushUntils.login.equals("1")) {
							String userid = data.getString("userId");
							recordId = data.getString("recordId");
							deleteAttention(context, dataService, userid);
							clientResponse("5", recordId);
						}
						break;
					case 6:
						// Case 6 needs no login. The sender name is stored before the screen
						// check, so it is set even when no listener is called.
						PushUntils.chatName=data.getString("userName");
						if (getCurrentTask(context).equals(
								"com.aldemex.view.ecgMeasurement.GridclActivity")
								|| getCurrentTask(context).equals(
										ExpertResults.class.getName())) {
							if(newExpertResultEvent.size() > 0){
								for(int i=0; i<newExpertResultEvent.size(); i++){
									newExpertResultEvent.get(i).onNewResultRemind();
								}
							}
						}
						break;
					case 7:
						if (PushUntils.login.equals("1")) {
							String userid = data.getString("userId");
							recordId = data.getString("recordId");
							// Removes the consult entry for that userId, then calls delEvent on
							// each diagnose listener.
							deleteQueque(context, dataService, userid);
							clientResponse("7", recordId);
						}
						break;
					case 8:
						// 咨询聊天信息
						if (PushUntils.login.equals("1")) {
							chatBean = new ChatBean();
							chatBean.setUserId(data.getString("userId"));
							chatBean.setUserName(data.getString("userName"));
							chatBean.setSend_flag("1");
							chatBean.setTime(data.getString("date"));
							chatBean.setContent(data.getString("content"));
							chatBean.setUrl(data.getString("url"));
							chatBean.setRead_flag("1");
							recordId = data.getString("recordId");
							// Case 8 has no break, so control runs on into case 9. There the
							// sender is also saved to the consult list, and a second
							// acknowledgement with type "9" is sent for the same recordId.
							updateConsult(chatBean, context, dataService);
							clientResponse("8", recordId);
						}
						// 不中断，继续处理咨询列表
					case 9:
						// 咨询列表增加
						if (PushUntils.login.equals("1")) {
							AttentionBean consultBean = new AttentionBean();
							consultBean.setLastContent("");
							consultBean.setLastTime("");
							consultBean.setRead_flag("0");
							consultBean.setUrl(data.getString("url"));
							consultBean.setUserId(data.getString("userId"));
							consultBean
									.setUserName(data.getString("userName"));
							recordId = data.getString("recordId");
							updateConsultors(context, dataService, consultBean);
							clientResponse("9", recordId);
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNotificationClicked(final Context context, String title,
			String description, String customContentString) {
		Log.v("tz", title + ":" + description + ":" + customContentString);
		// 判断当前的状态
		PushUntils.notify = 1;
		final Intent intent = new Intent();
		final Intent resultIntent = new Intent();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.setClass(context, DialogActivity.class);

		// 查询结果是网络请求，不能在主线程中进行
		new Thread() {
			public void run() {
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				// Blocks this background thread until the post returns; the id comes from
				// MyApplication.userbean.
				valuePairs.add(new BasicNameValuePair("customerId", MyApplication.userbean.getUserid()+""));
				JSONArray results = HttpUtils.getHttpUtils().queryJsonArrayForPost(url,valuePairs);
				// Empty array: unless ExpertResults or GridclActivity is already on top,
				// HomeActivity is started. After a 1000 ms pause, LoginActivity is started using
				// the same intent object.
				if (results.length()==0) {// 没有结果，跳到主页
					resultIntent.putExtra("data", "");
					if (!getCurrentTask(context).equals(
							ExpertResults.class.getName())
							&& !getCurrentTask(context).equals("com.aldemex.view.ecgMeasurement.GridclActivity")) {

						intent.setClass(context.getApplicationContext(),
								HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(intent);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						intent.setClass(context.getApplicationContext(),
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(intent);
					}
				} else {
					// Non-empty: the array's JSON text goes to DialogActivity as extra "data".
					// FLAG_ACTIVITY_NEW_TASK, set above, is needed because the start comes from a
					// receiver context.
					resultIntent.putExtra("data", results.toString());// 结果数据的传递
					context.getApplicationContext().startActivity(resultIntent);
				}
			}
		}.start();
	}

	@Override
	public void onSetTags(Context context, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Only a successful unbind clears the bound flag and sends type "3", with the user id in
		// place of a recordId.
		if (errorCode == 0) {
			PushUntils.setBind(context, false);
			// 手动退出的情况下通知服务端把ID删除 调接口

			clientResponse("3", MyApplication.userbean.getUserid() + "");
		}
	}

	/**
	 * 判断聊天
	 * */
	private void updateMsg(ChatBean chatBean, Context context,
			DataService dataService) {
		Intent intent = new Intent();
		Log.v("---current activity----", getCurrentTask(context));
		// If ChatActivity is on top and chatting with this sender, the message is handed over
		// through PushUntils.newMsg with chat_int 0, and ChatActivity is started to take it.
		// Otherwise the message is stored and the friend listeners are called.
		if (getCurrentTask(context).equals("com.aldemex.bbs.activity.ChatActivity")
				&& chatBean.getUserId().equals(PushUntils.chatAccount)) {
			PushUntils.chat_int = 0;
			PushUntils.newMsg = chatBean;
			intent.setClass(context, ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		} else {
			// 保存消息并更新关注列表
			dataService.saveChatBean(this.chatBean);
			// Passes "1" with this message's time and content for the sender's userId.
			dataService.updateAttentionBean("1", chatBean.getTime(), chatBean.getContent(), chatBean.getUserId());
			if(updateFriendEvent.size()>0){
				for(int i=0;i<updateFriendEvent.size();i++){
					updateFriendEvent.get(i).onMsg();
				}
			}		
		}
	}

	private void updateConsult(ChatBean chatBean, Context context,
			DataService dataService) {
		Intent intent = new Intent();
		// Same flow as updateMsg, but matched against PushUntils.consultAccount. It sets chat_int
		// 1 and stores through DataService's consult methods.
		if (getCurrentTask(context).equals("com.aldemex.bbs.activity.ChatActivity")
				&& chatBean.getUserId().equals(PushUntils.consultAccount)) {
			PushUntils.chat_int = 1;
			PushUntils.newMsg = chatBean;
			intent.setClass(context, ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		} else {
			// 保存消息并更新咨询列表
			dataService.saveConsultChatBean(chatBean);
			dataService.updateConsultBean("1", this.chatBean.getTime(),
					this.chatBean.getContent(), this.chatBean.getUserId());
			if(diagnoseEvents.size()>0){
				for(int i=0;i<diagnoseEvents.size();i++){
					diagnoseEvents.get(i).onNewDiagnoseEvent();
				}
			}
		}
	}

	// 收到推送后回应服务器

	private void clientResponse(final String type, String recordId) {
		Log.v("--", "onresponse---");

		// A new client per call. The post is asynchronous and only failures are logged, so a
		// failed acknowledgement is not retried here.
		finalHttp = new FinalHttp();
		ajaxParams = new AjaxParams();
		// type 代表消息类型 0 聊天 1 评论 2关注
		ajaxParams.put("type", type);
		// 推送中包含的recordId
		ajaxParams.put("id", recordId);
		finalHttp.post(
				URLUntil.CLIENT_RESPONSE
				, ajaxParams
				, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.v("---reopnese---", "-----------fail----------");

					}
				});
	}

	private void updateComment(CommentBean commentBean, Context context,
			DataService dataService) {
		String currentTask = getCurrentTask(context);
		Intent intent = new Intent();
		// The comment goes straight to the open screen only when CommentsActivity is on top and
		// PushUntils.chatAccount equals the commenter's userId.
		if (currentTask.equals("com.aldemex.bbs.activity.CommentsActivity")
				&& PushUntils.chatAccount.equals(commentBean.getUserId())) {
			PushUntils.commentBean = commentBean;
			intent.setClass(context, CommentsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		} else {
			if(commentEvents.size()>0){
				for(int i=0;i<commentEvents.size();i++){
					// Each listener gets the bean already marked read_flag "1". The topic row
					// below is flagged whether or not any listener exists.
					commentBean.setRead_flag("1");
					commentEvents.get(i).onNewComment(commentBean);
				}
			}
			
			// 没有打开评论页面 更新话题列表
			dataService.updateTopicBean("1", commentBean.getTopicid());
		}
	}

	private void updateAttention(Context context, DataService dataService,
			AttentionBean attentionBean) {
		// Saves before notifying, so the row exists by the time each listener runs.
		dataService.saveAttentionBean(attentionBean);
		if(updateFriendEvent.size()>0){
			for(int i=0;i<updateFriendEvent.size();i++){
				updateFriendEvent.get(i).onPushAttention();
			}
		}		
	}

	private void updateConsultors(Context context, DataService dataService,
			AttentionBean attentionBean) {
		// Stores the consult entry first, then calls pushEvent on each diagnose listener; reached
		// from type 8 or 9.
		dataService.saveConsult(attentionBean);
		if(diagnoseEvents.size() > 0){
			for(int i = 0; i < diagnoseEvents.size(); i++){
				diagnoseEvents.get(i).pushEvent();

			}
		}
	}

	private void deleteAttention(Context context, DataService dataService,
			String userid) {
		// Deletes the follow entry for that userId before calling onDelAtttention on each friend
		// listener.
		dataService.deleteAttentionBean(userid);
		if(updateFriendEvent.size()>0){
		for(int i=0;i<updateFriendEvent.size();i++){
			updateFriendEvent.get(i).onDelAtttention();
		}
		}
	}

	private void deleteQueque(Context context, DataService dataService,
			String userid) {
		dataService.deleteConsultBean(userid);
		if(diagnoseEvents.size()>0){
		for(int i=0;i<diagnoseEvents.size();i++){
			diagnoseEvents.get(i).delEvent();
		}
		}
	}

	/**
	 * 得到当前的Activity
	 * */
	private String getCurrentTask(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the most recent task; get(0) expects one to exist.
		// The full class name of its top activity is compared with names in onMessage and the
		// helpers.
		RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName cn = info.topActivity;
		return cn.getClassName();

	}

	/**
	 * 得到包名
	 * */
	private String getCurrentPackage(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Same lookup as getCurrentTask, but returns the package name, which onMessage compares
		// with this app's own package.
		RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName cn = info.topActivity;
		return cn.getPackageName();

	}

	/**
	 * Friend-list callbacks: onPushAttention after a type 2 follow is saved, onDelAtttention after
	 * a type 5 removal, and onMsg after a chat is stored while its chat screen is not open.
	 */
	public interface UpdateFriendEvent {
		public void onPushAttention();

		public void onDelAtttention();

		public void onMsg();
	}

	public interface CommentEvent {
		/**
		 * Receives a pushed comment, already marked read, when the matching comments screen is not
		 * on top.
		 */
		public void onNewComment(CommentBean commentBean);
	}

	public interface NewTopicEvent {
		/**
		 * Called on type 4 pushes; no data is passed.
		 */
		public void onNewTopic();
	}

	public interface NewExpertResultEvent {
		/**
		 * Called on type 6 only while GridclActivity or ExpertResults is on top.
		 */
		public void onNewResultRemind();
	}
   //对于自己主页面的更新
	public interface DiagnoseEvent {
		/**
		 * pushEvent follows updateConsultors (type 8 or 9), delEvent follows deleteQueque (type
		 * 7), and onNewDiagnoseEvent follows a consult message stored while its chat is not open.
		 */
		public void pushEvent();// 推送出现会话

		public void delEvent();// 推送消息 删除会话

		public void onEndDiagnoseEvent();

		public void onNewDiagnoseEvent();

	}
	
	
}
