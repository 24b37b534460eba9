/*
 * These tests drive the community screens under Robolectric. Each test logs in a patient or the
 * doctor through App, opens screens by clicking as a user would, and then checks both the views
 * and what App.server().store holds. The helpers build on one another: community() opens the
 * community from the home screen, doctors() waits for the doctor list to fill, profile() clicks
 * the first doctor, and follows() opens the follows screen from the options menu. Records that a
 * screen reads, such as entries in store.follows or store.queues, are added before that screen is
 * opened.
 */
package com.aldemex.bdk.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.bbs.activity.AttentionActivity;
import com.aldemex.bbs.activity.ChatActivity;
import com.aldemex.bbs.activity.CommunityActivity;
import com.aldemex.bbs.activity.DoctorIntroductionActivity;
import com.aldemex.bbs.views.DoctorList;
import com.aldemex.bbs.views.FriendsList;
import com.aldemex.bbs.views.TopicList;
import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(BdkTestRunner.class)
public class CommunityTest {

	/**
	 * Sets up a fresh home screen for the current login and clicks its community button, so a test
	 * that logs in again must call this again to get a screen for the new user.
	 */
	private CommunityActivity community() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.community).performClick();
		// The start request may not be recorded as soon as the click returns, so this waits for
		// it. peekNextStartedActivity leaves the intent in place, which lets App.next read the
		// same request afterwards.
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return App.next(home, CommunityActivity.class);
	}

	/** The tab's fragment that is showing. */
	private static Object shown(CommunityActivity community) throws ReflectiveOperationException {
		for (String tab : new String[] { "doctorList", "topicList", "friendsList" }) {
			// A missing field makes getDeclaredField throw NoSuchFieldException, which fails the
			// test through the declared ReflectiveOperationException.
			java.lang.reflect.Field field = CommunityActivity.class.getDeclaredField(tab);
			field.setAccessible(true);
			android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) field.get(community);
			if (fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	private static ListView doctors(CommunityActivity community) {
		// The doctor list is looked up under the id friends_list.
		ListView list = (ListView) community.findViewById(R.id.friends_list);
		App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// populateItems has Robolectric build the row views, so getChildAt(0) returns a row
		// instead of null.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void aPatientStartsOnTheDoctorsAndADoctorOnTheTopics() throws Exception {
		App.login(Members.patient("李四"));
		CommunityActivity patient = community();
		// Running the main looper lets the posted fragment transactions finish before visibility
		// is read, and each tab click below is followed by the same step for the same reason.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(shown(patient) instanceof DoctorList);
		patient.findViewById(R.id.topic).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(shown(patient) instanceof TopicList);
		patient.findViewById(R.id.chat).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(shown(patient) instanceof FriendsList);

		// A second login in the same test; community() sets up a new home screen, so the doctor
		// gets a separate activity.
		App.login(Members.doctor());
		CommunityActivity doctor = community();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(shown(doctor) instanceof TopicList);
		// For the doctor, the find control is hidden and a right image button is present.
		assertEquals(View.GONE, doctor.findViewById(R.id.find).getVisibility());
		assertNotNull(doctor.findViewById(R.id.right_imgbtn));
	}

	@Test
	public void theDoctorsAreListedAndOneShowsHisProfile() throws Exception {
		App.login(Members.patient("李四"));
		CommunityActivity community = community();
		ListView list = doctors(community);
		// Row 0 must be the server's doctor, which the profile checks below also depend on.
		assertEquals("王医生", ((TextView) list.getChildAt(0).findViewById(R.id.doctor_name)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		DoctorIntroductionActivity profile = App.next(community, DoctorIntroductionActivity.class);
		assertEquals("主任医师", ((TextView) profile.findViewById(R.id.post)).getText().toString());
		assertEquals("市第一人民医院 心内科", ((TextView) profile.findViewById(R.id.address)).getText().toString());
	}

	/**
	 * Expects a login to have been made; it always opens the profile of the first row in the
	 * doctor list.
	 */
	private DoctorIntroductionActivity profile() {
		CommunityActivity community = community();
		ListView list = doctors(community);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return App.next(community, DoctorIntroductionActivity.class);
	}

	@Test
	public void aPatientFollowsADoctorAndJoinsHisQueue() throws Exception {
		JsonObject patient = Members.patient("李四");
		App.login(patient);
		DoctorIntroductionActivity profile = profile();
		profile.findViewById(R.id.follow).performClick();
		assertEquals("请求成功", App.awaitToast());
		String doctorId = Members.doctor().get("userid").getAsString();
		// A follow is stored as the patient's userid, then ">", then the doctor's userid. The
		// tests further down seed store.follows with the same format.
		assertTrue(App.server().store.follows.contains(patient.get("userid").getAsString() + ">" + doctorId));

		// Clearing the toasts keeps the earlier follow toast from satisfying the next awaitToast.
		org.robolectric.shadows.ShadowToast.reset();
		profile.findViewById(R.id.consult).performClick();
		assertEquals("成功加入咨询大厅", App.awaitToast());
		// After a successful join the consult button is disabled, and the store's queue for the
		// doctor lists the patient.
		assertFalse(profile.findViewById(R.id.consult).isEnabled());
		assertTrue(App.server().store.queues.get(doctorId).contains(patient.get("userid").getAsString()));
	}

	@Test
	public void theQueueRepliesAreToldApart() throws Exception {
		JsonObject patient = Members.patient("李四");
		App.login(patient);
		String doctorId = Members.doctor().get("userid").getAsString();
		// computeIfAbsent creates an empty queue for the doctor when none exists, so the patient
		// is queued before the profile opens and the first consult click gets the already-joined
		// reply.
		App.server().store.queues.computeIfAbsent(doctorId, k -> new java.util.ArrayList<String>()).add(patient.get("userid").getAsString());
		String[][] cases = { { "queue.perDoctor", "5", "您已进入咨询大厅，请不要重复加入" } };
		DoctorIntroductionActivity profile = profile();
		profile.findViewById(R.id.consult).performClick();
		assertEquals(cases[0][2], App.awaitToast());
		// Taking the patient off the queue means the next replies come from the limits rather than
		// from the duplicate check.
		App.server().store.queues.get(doctorId).remove(patient.get("userid").getAsString());

		java.util.Properties settings = App.server().store.settings;
		// Both keys must already exist in the settings, because restoring a null value with
		// Properties.setProperty in the finally block would throw NullPointerException.
		String perDoctor = settings.getProperty("queue.perDoctor"), hall = settings.getProperty("queue.hall");
		try {
			settings.setProperty("queue.perDoctor", "0");
			org.robolectric.shadows.ShadowToast.reset();
			profile.findViewById(R.id.consult).performClick();
			assertEquals("当前医生排队人数已满", App.awaitToast());
			// The per-doctor limit is still 0 here, yet the hall message is expected, so this step
			// tests which limit the reply names when both are full.
			settings.setProperty("queue.hall", "0");
			org.robolectric.shadows.ShadowToast.reset();
			profile.findViewById(R.id.consult).performClick();
			assertTrue(App.awaitToast().startsWith("当前排队人数已满"));
		} finally {
			// Restoring the values in finally keeps the changed limits from reaching other tests
			// that share the server's store.
			settings.setProperty("queue.perDoctor", perDoctor);
			settings.setProperty("queue.hall", hall);
		}
	}

	/** The community menu's 我的关注, with its list filled. */
	private AttentionActivity follows() {
		CommunityActivity community = community();
		community.onOptionsItemSelected(new RoboMenuItem(R.id.attention));
		AttentionActivity follows = App.next(community, AttentionActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.attention_list);
		App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		return follows;
	}

	/** The position of the row that shows the name. */
	private static int row(ListView list, String name) {
		int row = 0;
		while (App.withText(list.getChildAt(row), name) == null) {
			row++;
		}
		return row;
	}

	@Test
	public void aFollowPushedBeforeTheListArrivesShowsTheKeptFollows() throws Exception {
		App.login(Members.patient("李四"));
		org.robolectric.android.controller.ActivityController<AttentionActivity> follows;
		// Setup and the push both run while this thread holds the store's monitor, so any server
		// code that synchronizes on the store waits until both are done. Afterwards the list must
		// have an adapter.
		synchronized (App.server().store) {
			follows = Robolectric.buildActivity(AttentionActivity.class).setup();
			follows.get().onPushAttention();
		}
		assertNotNull(((ListView) follows.get().findViewById(R.id.attention_list)).getAdapter());
		follows.destroy();
	}

	@Test
	public void aRecreatedCommunityShowsOneCopyOfItsTab() throws Exception {
		App.login(Members.patient("李四"));
		org.robolectric.android.controller.ActivityController<CommunityActivity> controller = Robolectric.buildActivity(CommunityActivity.class).setup();
		controller.recreate();
		// After recreate, the fragment container must hold exactly one child, not one copy from
		// before and another from after.
		assertEquals(1, ((android.view.ViewGroup) controller.get().findViewById(R.id.fl)).getChildCount());
	}

	@Test
	public void theFollowsOpenAChatAndCanBeCancelled() throws Exception {
		JsonObject patient = Members.patient("李四");
		String doctorId = Members.doctor().get("userid").getAsString();
		// The follow is seeded before login, so the follows screen has the doctor as its first
		// row.
		App.server().store.follows.add(patient.get("userid").getAsString() + ">" + doctorId);
		App.login(patient);
		AttentionActivity follows = follows();
		ListView list = (ListView) follows.findViewById(R.id.attention_list);
		assertEquals("王医生", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity chat = App.next(follows, ChatActivity.class);
		// The chat screen gets an AttentionBean under the "chat" extra, and its userId must be the
		// doctor's.
		assertEquals(doctorId, ((com.aldemex.bbs.beans.AttentionBean) chat.getIntent().getSerializableExtra("chat")).getUserId());

		list.getChildAt(0).performLongClick();
		// The long click opens a PopupWindow, which Robolectric records on the application's
		// shadow rather than on the activity.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delete_friend).performClick();
		App.waitFor(() -> !App.server().store.follows.contains(patient.get("userid").getAsString() + ">" + doctorId));
		// Removing the follow is checked in two places: first in the store, then in the list's
		// adapter count.
		App.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void aDoctorShieldsAFanWhoseMessagesAreThenRefused() throws Exception {
		JsonObject patient = Members.patient("张三");
		// The fan is stored as following the doctor, so the doctor's follows screen lists that
		// patient.
		App.server().store.follows.add(patient.get("userid").getAsString() + ">" + Members.doctor().get("userid").getAsString());
		App.login(Members.doctor());
		AttentionActivity fans = follows();
		ListView list = (ListView) fans.findViewById(R.id.attention_list);
		list.getChildAt(row(list, "张三")).performLongClick();
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.shield_friend).performClick();
		assertEquals("请求成功", App.awaitToast());

		// Clearing the toasts keeps the shield reply from satisfying the refusal check further
		// down.
		App.clearToasts();
		App.login(patient);
		AttentionActivity follows = follows();
		list = (ListView) follows.findViewById(R.id.attention_list);
		int doctor = row(list, "王医生");
		// The doctor's row is located by name, and the same index is passed as both child and
		// position.
		list.performItemClick(list.getChildAt(doctor), doctor, 0);
		ChatActivity chat = App.next(follows, ChatActivity.class);
		org.robolectric.shadows.ShadowToast.reset();
		((android.widget.EditText) chat.findViewById(R.id.msg_edit)).setText("王医生您好");
		chat.findViewById(R.id.msg_send).performClick();
		assertEquals("对方拒绝接收你的消息", App.awaitToast());
	}
}
