/*
 * Robolectric tests of the chat screens against the shared stub server. They cover the doctor's
 * consult list and ending a consultation from it, a patient's consult chat, paging of stored
 * messages, sending only while a follow relation exists, and the chat time format. Each test puts
 * its preconditions (queues, follows) into the server store and logs in through App before opening
 * a screen. A ChatActivity is always opened with a peer bean as the parceled "chat" extra and a
 * chat_int mode. Messages written straight into the local DataService stand for history.
 */
package com.aldemex.bdk.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldemex.bbs.activity.ChatActivity;
import com.aldemex.bbs.activity.CommunityActivity;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.ChatBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.TimeUntil;
import com.aldemex.bbs.widget.MsgListView;
import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(BdkTestRunner.class)
public class ChatTest {

	private static String doctorId() {
		return Members.doctor().get("userid").getAsString();
	}

	private static AttentionBean with(JsonObject person) {
		AttentionBean bean = new AttentionBean();
		bean.setUserId(person.get("userid").getAsString());
		bean.setUserName(person.get("name").getAsString());
		bean.setUrl("");
		return bean;
	}

	/**
	 * chat_int is a shared static rather than an extra, so it is set before the activity is built.
	 * These tests pass 1 for a consult chat and 0 for an ordinary one.
	 */
	private static ChatActivity chat(AttentionBean peer, int chatInt) {
		PushUntils.chat_int = chatInt;
		// Passing the intent through a parcel means the bean arrives as a copy, as it would after
		// crossing to another activity.
		return Robolectric.buildActivity(ChatActivity.class, App.parceled(new Intent().putExtra("chat", peer))).setup().get();
	}

	/**
	 * Saves count messages from the peer, all with the same time, sent flag 1 and read flag 0.
	 * This lets a test fix how many are stored before the screen opens.
	 */
	private static void stored(String peer, int count) {
		DataService data = new DataService(RuntimeEnvironment.getApplication());
		for (int i = 0; i < count; i++) {
			ChatBean message = new ChatBean();
			message.setUserId(peer);
			message.setUserName("王医生");
			message.setContent("消息" + i);
			message.setTime("2026-12-01 10:00:00");
			message.setSend_flag("1");
			message.setRead_flag("0");
			message.setUrl("");
			data.saveChatBean(message);
		}
	}

	@Test
	public void theConsultListShowsTheQueueAndALongPressEndsAConsultation() throws Exception {
		JsonObject patient = Members.patient("李四");
		// The patient is queued for the doctor before anything opens, so the consult list has a
		// row for them.
		App.server().store.queues.computeIfAbsent(doctorId(), k -> new ArrayList<String>()).add(patient.get("userid").getAsString());
		App.login(Members.doctor());
		CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		community.findViewById(R.id.chat).performClick();
		App.waitFor(() -> community.findViewById(R.id.friends_list) != null);
		ListView list = (ListView) community.findViewById(R.id.friends_list);
		// The list fills only after the server answers. populateItems then lays out the child
		// views so that getChildAt(row) returns a row.
		App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		// The row is found by user id, because the shared server may hold other queued patients
		// from earlier tests.
		int row = 0;
		while (!((AttentionBean) list.getAdapter().getItem(row)).getUserId().equals(patient.get("userid").getAsString())) {
			row++;
		}
		assertEquals("李四", ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString());
		// The long-press listener is called directly, with the row used as both position and id.
		// It opens a popup whose delete_friend button ends the consultation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delete_friend).performClick();
		assertEquals("请求成功", App.awaitToast());
		assertFalse(App.server().store.queues.get(doctorId()).contains(patient.get("userid").getAsString()));
	}

	@Test
	public void aConsultChatSendsThroughTheQueueAndItsButtonEndsIt() throws Exception {
		JsonObject patient = Members.patient("李四");
		App.server().store.queues.computeIfAbsent(doctorId(), k -> new ArrayList<String>()).add(patient.get("userid").getAsString());
		App.login(patient);
		ChatActivity chat = chat(with(Members.doctor()), 1);
		// Send stays disabled until the edit box holds text.
		assertFalse(chat.findViewById(R.id.msg_send).isEnabled());
		((EditText) chat.findViewById(R.id.msg_edit)).setText("医生您好");
		assertTrue(chat.findViewById(R.id.msg_send).isEnabled());
		chat.findViewById(R.id.msg_send).performClick();
		// The local consult store gaining an entry marks the send as finished; the last consult
		// chat on the server is then the one just sent.
		App.waitFor(() -> !new DataService(chat).getConsultChatBean(doctorId()).isEmpty());
		JsonObject sent = App.server().store.consultChats.get(App.server().store.consultChats.size() - 1);
		assertEquals("医生您好", sent.get("content").getAsString());

		// right_imgbtn is the title bar's right button. In a consult chat, the assertions below
		// show that it closes the screen and removes the patient from the doctor's queue.
		chat.findViewById(R.id.right_imgbtn).performClick();
		App.waitFor(chat::isFinishing);
		assertFalse(App.server().store.queues.get(doctorId()).contains(patient.get("userid").getAsString()));
	}

	@Test
	public void aChatShowsTheLastTwentyAndOlderOnAPull() throws Exception {
		App.login(Members.patient("李四"));
		stored(doctorId(), 25);
		ChatActivity chat = chat(with(Members.doctor()), 0);
		MsgListView list = (MsgListView) chat.findViewById(R.id.msg_list);
		// Every count check subtracts 2 from the adapter count. With 25 stored messages, only the
		// last 20 show at first.
		assertEquals(20, list.getAdapter().getCount() - 2);
		// Scrolled to the top, a drag from y 5 down to y 300 is the pull that loads the 5 older
		// messages, bringing the count to 25.
		list.setSelection(0);
		shadowOf(list).populateItems();
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals(25, list.getAdapter().getCount() - 2);
	}

	@Test
	public void exactlyTwentyStoredMessagesOpen() throws Exception {
		App.login(Members.patient("李四"));
		stored(doctorId(), 20);
		ChatActivity chat = chat(with(Members.doctor()), 0);
		assertEquals(20, ((ListView) chat.findViewById(R.id.msg_list)).getAdapter().getCount() - 2);
	}

	@Test
	public void aMessageIsSavedOnlyWhileTheRelationHolds() throws Exception {
		JsonObject patient = Members.patient("李四");
		App.login(patient);
		ChatActivity chat = chat(with(Members.doctor()), 0);
		// With no follow relation on the server, the send is refused with this toast.
		ShadowToast.reset();
		((EditText) chat.findViewById(R.id.msg_edit)).setText("还在吗");
		chat.findViewById(R.id.msg_send).performClick();
		assertEquals("对方已解除了关系,请退出后重新加入!", App.awaitToast());

		// Adding the patient>doctor follow to the server store restores the relation, so the next
		// two sends reach the server.
		App.server().store.follows.add(patient.get("userid").getAsString() + ">" + doctorId());
		ShadowToast.reset();
		((EditText) chat.findViewById(R.id.msg_edit)).setText("谢谢医生");
		chat.findViewById(R.id.msg_send).performClick();
		((EditText) chat.findViewById(R.id.msg_edit)).setText("明天复诊");
		chat.findViewById(R.id.msg_send).performClick();
		App.waitFor(() -> new DataService(chat).getChatBean(doctorId()).size() == 3);
		assertTrue(App.server().store.chats.stream().anyMatch(c -> c.get("content").getAsString().equals("谢谢医生")));
		List<ChatBean> kept = new DataService(chat).getChatBean(doctorId());
		assertTrue(kept.stream().anyMatch(m -> m.getContent().equals("谢谢医生")) && kept.stream().anyMatch(m -> m.getContent().equals("明天复诊")));
	}

	@Test
	public void chatTimesReadAsTodayYesterdayThisYearOrTheDate() {
		// Today reads as HH:mm, yesterday as "昨天 HH:mm", and an earlier year as the date and
		// minute; null and an empty string give "".
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		assertEquals(new SimpleDateFormat("HH:mm").format(now), TimeUntil.showChatTime(full.format(now)));
		Date yesterday = new Date(now.getTime() - 24L * 3600 * 1000);
		assertEquals("昨天 " + new SimpleDateFormat("HH:mm").format(yesterday), TimeUntil.showChatTime(full.format(yesterday)));
		assertEquals("2001-02-03 04:05", TimeUntil.showChatTime("2001-02-03 04:05:06"));
		assertEquals("", TimeUntil.showChatTime(null));
		assertEquals("", TimeUntil.showChatTime(""));
		// Only non-empty text is checked for 1 January of this year, since near New Year that date
		// falls under today or yesterday.
		assertTrue(TimeUntil.showChatTime(new SimpleDateFormat("yyyy").format(now) + "-01-01 00:00:00").length() > 0);
	}
}
