/*
 * Checks the health helper. It covers the unread count on the home tile, the message list and its
 * empty state, marking a message read when opened, the per-account unread strip with account
 * switching, the experience page, and the web pages behind the help, feedback and medication
 * tiles. Messages are stored per login name in the test server before login, each marked unread
 * with bz "0", and the screens load them from there.
 */
package com.aldemex.bdk.healthhelp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.healthhelp.activity.HealthHelpDetailActivity;
import com.aldemex.bdk.healthhelp.activity.HealthHelpMainActivity;
import com.aldemex.bdk.healthhelp.activity.UEActivity;
import com.aldemex.bdk.healthhelp.weight.HorizontalListView;
import com.aldemex.bdk.help.activity.HelpCenterActivity;
import com.aldemex.bdk.help.activity.QuestionBackActivity;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.yxbk.activity.HealthZhuliActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BdkTestRunner.class)
public class HelperTest {
	/**
	 * Each message takes the next value, so messages made in the same run never share an id.
	 */
	private static int ids = 1000;

	/** A patient called 张三 with the given messages (unread) kept for him on the server. */
	private JsonObject patient(String... texts) throws Exception {
		JsonObject account = App.account("help" + System.nanoTime() % 1000000, "123456");
		account.addProperty("name", "张三");
		for (String text : texts) {
			// Messages are stored before login so the first fetch after logging in finds them.
			message(account.get("loginName").getAsString(), text);
		}
		App.login(account);
		return account;
	}

	private JsonObject message(String loginName, String text) {
		JsonObject message = new JsonObject();
		message.addProperty("id", String.valueOf(ids++));
		// The time carries a trailing ".0", which the detail and experience screens show without.
		message.addProperty("sprsj", "2026-12-01 08:00:00.0");
		message.addProperty("xxlr", text);
		// "0" marks the message unread; opening it sets the field to "1" on the server.
		message.addProperty("bz", "0");
		App.server().store.helperMessages.computeIfAbsent(loginName, k -> new ArrayList<JsonObject>()).add(message);
		return message;
	}

	private HealthHelpMainActivity helper() {
		HealthHelpMainActivity helper = Robolectric.buildActivity(HealthHelpMainActivity.class).setup().get();
		// Waits for whichever comes first: an adapter when there are messages, or the empty layout
		// when there are none.
		App.waitFor(() -> ((ListView) helper.findViewById(R.id.listview_heathhelp)).getAdapter() != null
				|| helper.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		return helper;
	}

	private static View badge(View tile) {
		// The badge is the tile's next sibling in its parent.
		return ((ViewGroup) tile.getParent()).getChildAt(1);
	}

	@Test
	public void homeShowsTheUnreadCountOnTheHelperTile() throws Exception {
		patient("早餐后测血压", "晚上服药");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View badge = badge(home.findViewById(R.id.helper));
		App.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) badge).getText().toString());
		// The count is also left in MyApplication.HealthHelpNum.
		assertEquals(2, MyApplication.HealthHelpNum);

		patient();
		HomeActivity none = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The new patient has no messages, so the count falls to zero and the badge is hidden.
		App.waitFor(() -> MyApplication.HealthHelpNum == 0);
		assertEquals(View.GONE, badge(none.findViewById(R.id.helper)).getVisibility());
	}

	@Test
	public void theHelperTileListsTheMessagesOrShowsNone() throws Exception {
		patient("早餐后测血压");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.helper).performClick();
		HealthHelpMainActivity helper = App.next(home, HealthHelpMainActivity.class);
		App.waitFor(() -> ((ListView) helper.findViewById(R.id.listview_heathhelp)).getAdapter() != null);
		ListView list = (ListView) helper.findViewById(R.id.listview_heathhelp);
		shadowOf(list).populateItems();
		assertEquals("早餐后测血压", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());

		patient();
		// With no messages, the list is replaced by the empty layout.
		assertEquals(View.VISIBLE, helper().findViewById(R.id.layout).getVisibility());
	}

	@Test
	public void openingAnUnreadMessageMarksItReadAndGreetsTheUser() throws Exception {
		JsonObject account = patient("早餐后测血压");
		// Set to one so the drop to zero on opening can be seen.
		MyApplication.HealthHelpNum = 1;
		HealthHelpMainActivity helper = helper();
		ListView list = (ListView) helper.findViewById(R.id.listview_heathhelp);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		App.waitFor(() -> shadowOf(helper).peekNextStartedActivity() != null);
		assertEquals(0, MyApplication.HealthHelpNum);
		// Once the message is opened, the unread flag on its row is hidden.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_flag).getVisibility());
		assertEquals("1", App.server().store.helperMessages.get(account.get("loginName").getAsString()).get(0).get("bz").getAsString());
		HealthHelpDetailActivity detail = App.next(helper, HealthHelpDetailActivity.class);
		// The greeting adds a suffix to the user's name, and the time loses its trailing ".0".
		assertEquals("张三先生", ((TextView) detail.findViewById(R.id.user)).getText().toString());
		assertEquals("2026-12-01 08:00:00", ((TextView) detail.findViewById(R.id.time)).getText().toString());

		// With the server's messages removed, the request made by the next click fails, and the
		// screen reports this with a toast.
		App.server().store.helperMessages.get(account.get("loginName").getAsString()).clear();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("提交失败，请稍后重试", App.awaitToast());
	}

	@Test
	public void everyRememberedAccountShowsItsCountAndCanBeSwitchedTo() throws Exception {
		JsonObject other = App.account("other" + System.nanoTime() % 1000000, "654321");
		message(other.get("loginName").getAsString(), "复查提醒");
		patient("早餐后测血压", "晚上服药");
		// The remembered users are comma separated. The other account's entry carries ";654321",
		// the password it was made with, and the login below succeeds without one being typed.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("users", MyApplication.userbean.getLoginName() + "," + other.get("loginName").getAsString() + ";654321").commit();
		HealthHelpMainActivity helper = helper();
		HorizontalListView accounts = (HorizontalListView) helper.findViewById(R.id.horizontallistview1);
		// There is one label per remembered account, showing its login name and unread count on
		// two lines.
		App.waitFor(() -> accounts.getChildCount() == 2);
		assertEquals(MyApplication.userbean.getLoginName() + "\n2条未读", ((TextView) accounts.getChildAt(0)).getText().toString());
		assertEquals(other.get("loginName").getAsString() + "\n1条未读", ((TextView) accounts.getChildAt(1)).getText().toString());
		accounts.getChildAt(1).performClick();
		// Tapping the other account opens the login screen with that account's name filled in.
		LoginActivity login = App.next(helper, LoginActivity.class);
		assertEquals(other.get("loginName").getAsString(), ((EditText) login.findViewById(R.id.username)).getText().toString());
		login.findViewById(R.id.login).performClick();
		App.waitFor(login::isFinishing);
		assertEquals(other.get("loginName").getAsString(), MyApplication.userbean.getLoginName());
		// After logging in, the user is taken back to the helper.
		App.next(login, HealthHelpMainActivity.class);
	}

	@Test
	public void theExperiencePageShowsTheMessagesAndGoesBack() throws Exception {
		patient("早餐后测血压");
		HealthHelpMainActivity helper = helper();
		helper.findViewById(R.id.btn_yh_ty).performClick();
		UEActivity ue = App.next(helper, UEActivity.class);
		ListView list = (ListView) ue.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		// Each row shows the time, without ".0", and the message text on two lines.
		assertEquals("2026-12-01 08:00:00\n早餐后测血压", ((TextView) list.getChildAt(0)).getText().toString());
		ue.findViewById(R.id.left_imgbtn).performClick();
		App.next(ue, HealthHelpMainActivity.class);
	}

	private String page(android.app.Activity screen) {
		// Returns the URL last loaded into the screen's web view.
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void helpFeedbackAndMedicationShowTheirPages() throws Exception {
		patient();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.help).performClick();
		HelpCenterActivity help = App.next(home, HelpCenterActivity.class);
		assertEquals("file:///android_asset/help.html", page(help));
		WebView web = (WebView) help.findViewById(R.id.webview);
		// A load error, here the offline code, switches the web view to the bundled 404 page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "x");
		assertEquals("file:///android_asset/404.html", page(help));

		// The bloodpress tile opens the feedback screen, which can start only after a short wait,
		// so the test waits for it.
		home.findViewById(R.id.bloodpress).performClick();
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(UrlUtil.KHFK, page(App.next(home, QuestionBackActivity.class)));
		home.findViewById(R.id.medication).performClick();
		assertEquals(UrlUtil.YXBK, page(App.next(home, HealthZhuliActivity.class)));
		// KHFK is built from the bdk.server property. Posting feedback to the page returns a
		// thank-you message.
		assertEquals(System.getProperty("bdk.server") + "/webs//a_help/fq.jsp", UrlUtil.KHFK);
		assertEquals(true, App.post("/webs/a_help/fq.jsp", "content=很好用").contains("感谢您的反馈"));
	}
}
