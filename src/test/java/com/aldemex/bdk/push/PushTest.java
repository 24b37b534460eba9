/*
 * Exercises the app's two push paths. FrontiaPushMessageReceiver.deliverMessage hands over a JSON
 * object with a numeric type and data, and JPushInterface.deliver broadcasts to the app's JPush
 * receiver. The listener lists on MsgReceiver and JMsgReceiver are static, so @Before empties
 * them, then logs in a fresh account and starts JPush. Tests register listeners that append to
 * heard and compare the order afterwards. foreground() sets the screen the system reports on top,
 * which decides whether a message is stored, shown or held. Handled messages must show up on the
 * server as acknowledgements of the form "type:recordId".
 */
package com.aldemex.bdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.aldemex.bbs.activity.ChatActivity;
import com.aldemex.bbs.activity.CommunityActivity;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.ecgMeasurement.activity.DialogActivity;
import com.aldemex.bdk.ecgMeasurement.activity.ExpertResults;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.receiver.JMsgReceiver;
import com.aldemex.bdk.service.NewMsgService;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BdkTestRunner.class)
public class PushTest {
	private JsonObject account;
	/**
	 * An instance field, so every test starts with an empty list.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void patient() throws Exception {
		MsgReceiver.updateFriendEvent.clear();
		MsgReceiver.commentEvents.clear();
		MsgReceiver.newTopicEvent.clear();
		MsgReceiver.diagnoseEvents.clear();
		JMsgReceiver.newExpertResultEvent.clear();
		JMsgReceiver.newHelperResultEvent.clear();
		JMsgReceiver.cancelResultEvent.clear();
		account = App.account("push" + System.nanoTime() % 1000000, "123456");
		App.login(account);
		// JPushInterface starts out stopped and deliver sends nothing while stopped, so this also
		// re-enables push after a test that stopped it.
		JPushInterface.init(app());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The screen in front, as the system reports it. */
	private static void foreground(Class<?> screen) {
		// Reports a single running task whose top activity is the given class, so code reading the
		// task list sees that screen in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app().getPackageName(), screen.getName());
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static void push(int type, String data) {
		// Wraps data as {"type":N,"data":...}; idling the main looper runs whatever the receiver
		// posted to it.
		FrontiaPushMessageReceiver.deliverMessage(app(), "{\"type\":" + type + ",\"data\":" + data + "}");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private static void acknowledged(String ack) {
		// Waits until the server holds the acknowledgement, e.g. "0:r0" for a type 0 message with
		// record r0.
		App.waitFor(() -> App.server().store.acknowledged.contains(ack));
	}

	@Test
	public void chatMessagesAreKeptOrShownInTheOpenChatAndAcknowledged() {
		// With the community screen in front, a chat message (type 0) is stored in the local chat
		// table under its sender.
		foreground(CommunityActivity.class);
		push(0, "{\"userId\":\"77\",\"userName\":\"王医生\",\"date\":\"2026-12-16 10:00:00\",\"content\":\"按时吃药\",\"url\":\"\",\"recordId\":\"r0\"}");
		acknowledged("0:r0");
		assertEquals("按时吃药", new DataService(app()).getChatBean("77").get(0).getContent());

		foreground(ChatActivity.class);
		// With the chat screen open on that sender, the message starts ChatActivity instead and is
		// kept as PushUntils.newMsg.
		PushUntils.chatAccount = "77";
		push(0, "{\"userId\":\"77\",\"userName\":\"王医生\",\"date\":\"2026-12-16 10:01:00\",\"content\":\"多喝水\",\"url\":\"\",\"recordId\":\"r1\"}");
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("多喝水", PushUntils.newMsg.getContent());

		// The expected list shows that each consult message (type 8) notifies a new consult
		// message and then a consultant, and that type 7 reports the consultant leaving.
		MsgReceiver.diagnoseEvents.add(new MsgReceiver.DiagnoseEvent() {
			public void pushEvent() { heard.add("consultant"); }
			public void delEvent() { heard.add("left"); }
			public void onEndDiagnoseEvent() { }
			public void onNewDiagnoseEvent() { heard.add("consult message"); }
		});
		foreground(CommunityActivity.class);
		push(8, "{\"userId\":\"78\",\"userName\":\"李四\",\"date\":\"2026-12-16 10:02:00\",\"content\":\"胸闷\",\"url\":\"\",\"recordId\":\"r8\"}");
		// One consult message is acknowledged twice, as type 8 and as type 9, and its sender is
		// stored as a consultant.
		acknowledged("8:r8");
		acknowledged("9:r8");
		assertEquals("胸闷", new DataService(app()).getConsultChatBean("78").get(0).getContent());
		assertTrue(new DataService(app()).searchConsult("78"));
		foreground(ChatActivity.class);
		// The open consult is set to a different id from the sender, so the second message is
		// stored too, becoming the second entry.
		PushUntils.consultAccount = "77";
		push(8, "{\"userId\":\"78\",\"userName\":\"李四\",\"date\":\"2026-12-16 10:03:00\",\"content\":\"心悸\",\"url\":\"\",\"recordId\":\"r18\"}");
		acknowledged("9:r18");
		assertEquals("心悸", new DataService(app()).getConsultChatBean("78").get(1).getContent());
		push(7, "{\"userId\":\"78\",\"recordId\":\"r7\"}");
		acknowledged("7:r7");
		assertEquals(java.util.Arrays.asList("consult message", "consultant", "consult message", "consultant", "left"), heard);
	}

	@Test
	public void followersAndConsultantsAreKeptWhenNoScreenListens() {
		foreground(CommunityActivity.class);
		// Follow (type 2) and consultant (type 9) messages store their sender even when no
		// listener is registered.
		push(2, "{\"url\":\"\",\"userId\":\"80\",\"userName\":\"钱七\",\"recordId\":\"k2\"}");
		acknowledged("2:k2");
		assertTrue(new DataService(app()).searchAttention("80"));
		push(9, "{\"url\":\"\",\"userId\":\"80\",\"userName\":\"钱七\",\"recordId\":\"k9\"}");
		acknowledged("9:k9");
		assertTrue(new DataService(app()).searchConsult("80"));
	}

	@Test
	public void commentsFollowsAndTopicsReachTheirScreens() {
		foreground(CommunityActivity.class);
		TopicBean topic = new TopicBean();
		topic.setId("t9");
		// The topic starts with flag "0", and a comment on it (type 1) must set the flag to "1".
		topic.setNmsg_flag("0");
		new DataService(app()).saveTopicBean(topic);
		MsgReceiver.commentEvents.add(new MsgReceiver.CommentEvent() {
			public void onNewComment(CommentBean comment) { heard.add("comment " + comment.getContent()); }
		});
		MsgReceiver.updateFriendEvent.add(new MsgReceiver.UpdateFriendEvent() {
			public void onPushAttention() { heard.add("follower"); }
			public void onDelAtttention() { heard.add("unfollowed"); }
			public void onMsg() { }
		});
		MsgReceiver.newTopicEvent.add(() -> heard.add("topic"));
		push(1, "{\"userId\":\"78\",\"url\":\"\",\"content\":\"谢谢\",\"send_flag\":\"0\",\"userName\":\"李四\",\"time\":\"2026-12-16 10:00:00\",\"topicid\":\"t9\",\"recordId\":\"r1\"}");
		acknowledged("1:r1");
		assertEquals("1", new DataService(app()).serachTopicBean("t9").getNmsg_flag());
		push(2, "{\"url\":\"\",\"userId\":\"78\",\"userName\":\"李四\",\"recordId\":\"r2\"}");
		acknowledged("2:r2");
		assertTrue(new DataService(app()).searchAttention("78"));
		// Type 4 has empty data; the expected list shows it only notifies the topic listener.
		push(4, "{}");
		// Type 5 reports an unfollow.
		push(5, "{\"userId\":\"78\",\"recordId\":\"r5\"}");
		acknowledged("5:r5");
		assertEquals(java.util.Arrays.asList("comment 谢谢", "follower", "topic", "unfollowed"), heard);

		JMsgReceiver.newExpertResultEvent.add(() -> heard.add("result"));
		// Type 6 sets PushUntils.chatName; the result listener hears of it only while the results
		// screen is in front, so just one "result" is added.
		push(6, "{\"userName\":\"王医生\"}");
		assertEquals("王医生", PushUntils.chatName);
		foreground(ExpertResults.class);
		push(6, "{\"userName\":\"王医生\"}");
		assertEquals(java.util.Arrays.asList("comment 谢谢", "follower", "topic", "unfollowed", "result"), heard);
	}

	@Test
	public void messagesWaitWhileHomeIsInFrontOrNobodyIsLoggedIn() throws Exception {
		// Home in front holds the follow message, and login "0" holds the chat message; after half
		// a second neither is stored or acknowledged.
		foreground(HomeActivity.class);
		push(2, "{\"url\":\"\",\"userId\":\"79\",\"userName\":\"赵六\",\"recordId\":\"h2\"}");
		foreground(CommunityActivity.class);
		PushUntils.login = "0";
		push(0, "{\"userId\":\"79\",\"userName\":\"赵六\",\"date\":\"2026-12-16 10:00:00\",\"content\":\"在吗\",\"url\":\"\",\"recordId\":\"h0\"}");
		// A fixed wait, since there is no event to wait for when nothing is expected to happen.
		long end = System.currentTimeMillis() + 500;
		App.waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(new DataService(app()).getChatBean("79").isEmpty());
		assertTrue(!App.server().store.acknowledged.contains("0:h0") && !App.server().store.acknowledged.contains("2:h2"));
	}

	@Test
	public void bindingKeepsTheIdsAndUnbindingTellsTheServer() {
		// Binding must keep the phone and channel ids and set "bind" in the "push" preferences;
		// unbinding must clear it and acknowledge "3:" plus the user id.
		FrontiaPushMessageReceiver.deliverBind(app(), 0, "app1", "phone7", "channel9");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("phone7", PushUntils.phoneId);
		assertEquals("channel9", PushUntils.channelId);
		// A default of false means only a written true passes.
		assertTrue(app().getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("bind", false));
		FrontiaPushMessageReceiver.deliverUnbind(app(), 0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// A default of true means only a written false passes.
		assertTrue(!app().getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("bind", true));
		acknowledged("3:" + account.get("userid").getAsString());
	}

	@Test
	public void aTappedNotificationShowsTheResultsOrLeadsHomeAndToLogin() throws Exception {
		foreground(CommunityActivity.class);
		// With no upload yet, tapping the results notification starts home and then login; the
		// first intent is skipped.
		FrontiaPushMessageReceiver.deliverNotificationClick(app(), "诊断结果", "您有新的诊断结果");
		// the receiver starts Home, then Login, with one intent object that Robolectric keeps as it ends
		App.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		shadowOf(app()).getNextStartedActivity();
		App.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// After gram n1 is uploaded, the same tap must open DialogActivity with data naming that
		// local gram id.
		App.upload(account, "n1", 1);
		FrontiaPushMessageReceiver.deliverNotificationClick(app(), "诊断结果", "您有新的诊断结果");
		App.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent dialog = shadowOf(app()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertTrue(dialog.getStringExtra("data").contains("\"localgramid\":\"n1\""));
	}

	@Test
	public void jpushTellsTheListeningScreens() {
		JMsgReceiver.newExpertResultEvent.add(() -> heard.add("result"));
		JMsgReceiver.cancelResultEvent.add(() -> heard.add("opened"));
		JMsgReceiver.newHelperResultEvent.add(() -> heard.add("helper " + MyApplication.HealthHelpNum));
		// The count is 2 before delivery, so the helper listener reading 3 shows the message
		// raised it by one.
		MyApplication.HealthHelpNum = 2;
		JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "新结果", "{\"type\":\"result\"}");
		JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, "新结果", "{}");
		JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "新消息", "{\"type\":\"helper\"}");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList("result", "opened", "helper 3"), heard);

		// After stopPush, deliver sends nothing, so heard keeps its three entries.
		JPushInterface.stopPush(app());
		JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "新结果", "{\"type\":\"result\"}");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(3, heard.size());
	}

	@Test
	public void theHomeBadgeShowsAPushedHelperMessage() {
		// Home must set the helper count to 0 first, so one pushed message makes the badge show
		// "1".
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The badge is the second child of the helper tile's parent.
		android.view.View badge = ((android.view.ViewGroup) home.findViewById(com.aldemex.bdk.R.id.helper).getParent()).getChildAt(1);
		App.waitFor(() -> MyApplication.HealthHelpNum == 0);
		JPushInterface.deliver(app(), JPushInterface.ACTION_MESSAGE_RECEIVED, "新消息", "{\"type\":\"helper\"}");
		App.waitFor(() -> badge.getVisibility() == android.view.View.VISIBLE);
		assertEquals("1", ((android.widget.TextView) badge).getText().toString());
	}

	@Test
	public void theMessageServiceStartedAtStartFetchesResultsAndHelperCounts() throws Exception {
		// The server holds one helper message for this user and one uploaded result. Running
		// MyApplication.onCreate again must start NewMsgService, which then reports the result and
		// a helper count of 1.
		JsonObject message = new JsonObject();
		message.addProperty("id", "s1");
		message.addProperty("sprsj", "2026-12-01 08:00:00.0");
		message.addProperty("xxlr", "复查提醒");
		message.addProperty("bz", "0");
		App.server().store.helperMessages.put(account.get("loginName").getAsString(), new ArrayList<JsonObject>(Collections.singletonList(message)));
		App.upload(account, "s1", 1);
		JMsgReceiver.newExpertResultEvent.add(() -> heard.add("result"));
		JMsgReceiver.newHelperResultEvent.add(() -> heard.add("helper " + MyApplication.HealthHelpNum));
		MyApplication.HealthHelpNum = 0;
		((MyApplication) app()).onCreate();
		Intent started = shadowOf(app()).getNextStartedService();
		// The started intent may be implicit, and then the package manager resolves which service
		// it names.
		assertEquals(NewMsgService.class.getName(), started.getComponent() == null
				? app().getPackageManager().resolveService(started, 0).serviceInfo.name : started.getComponent().getClassName());
		// Robolectric only records the start request, so the service is built and started here by
		// hand.
		Robolectric.buildService(NewMsgService.class, started).create().startCommand(0, 1);
		App.waitFor(() -> heard.size() == 2);
		assertTrue(heard.containsAll(java.util.Arrays.asList("result", "helper 1")));
	}
}
