/*
 * Tests the login screen: checks on the fields, login against the test server, and what gets
 * persisted. The "user" preferences file holds the logged-in user as JSON under "user" and the
 * remembered accounts under "users". MyApplication.onCreate reads that JSON back. A popup lets a
 * remembered account be picked, and a login started from the helper returns to the helper screen.
 * Because userbean and check_pwd are static, the @Before resets both for every test.
 */
package com.aldemex.bdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.healthhelp.activity.HealthHelpMainActivity;
import com.aldemex.bdk.login.activity.ForgetPwdActivity;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.view.SlipButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(BdkTestRunner.class)
public class LoginTest {

	@Before
	public void loggedOut() throws Exception {
		App.login(null);
		// check_pwd is set when a remembered password is filled in; it is reset here so one test
		// cannot leak it into the next.
		MyApplication.check_pwd = false;
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * The intent may be null for a plain start. A null name skips the typing and the click, so the
	 * test can drive the screen itself.
	 */
	private LoginActivity login(Intent intent, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		if (name != null) {
			((EditText) login.findViewById(R.id.username)).setText(name);
			((EditText) login.findViewById(R.id.password)).setText(password);
			login.findViewById(R.id.login).performClick();
		}
		return login;
	}

	@Test
	public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
		// The name is checked before the password. A password of one space still gets the
		// password-empty toast, so blank counts as empty.
		login(null, "", "x");
		assertEquals("用户名不能为空", App.toast());
		login(null, "someone", " ");
		assertEquals("密码不能为空", App.toast());
	}

	@Test
	public void aWrongPasswordLeavesNoUser() {
		App.account("wrongpwd", "123456");
		login(null, "wrongpwd", "654321");
		// awaitToast is used because the refusal only arrives after the server replies.
		assertEquals("登录失败，用户名或密码错误", App.awaitToast());
		assertNull(MyApplication.userbean);
	}

	@Test
	public void theRightPasswordLogsInAndTheNextStartRestoresIt() {
		App.account("lisi", "123456");
		LoginActivity login = login(null, "lisi", "123456");
		App.waitFor(login::isFinishing);
		assertEquals("lisi", MyApplication.userbean.getLoginName());
		// The logged-in user is stored as JSON containing its loginName.
		assertTrue(prefs().getString("user", "").contains("\"loginName\":\"lisi\""));
		MyApplication.userbean = null;
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals("lisi", MyApplication.userbean.getLoginName());

		MyApplication.userbean = null;
		// The stored JSON has a null loginName, so onCreate leaves userbean null but still reads
		// the customer part, giving province 11.
		prefs().edit().putString("user", "{\"loginName\":null,\"customer\":{\"province\":11},\"tbPushuser\":null,\"comment\":\"0\"}").commit();
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertNull(MyApplication.userbean);
		assertEquals(11, MyApplication.customerbean.getProvince());
	}

	@Test
	public void rememberedAccountsKeepThePasswordOnlyWhenTheSwitchIsOn() {
		App.account("wang", "111111");
		App.account("zhao", "222222");
		// Logs in twice: "wang" with the remember switch on and "zhao" with it off.
		for (String[] account : new String[][] { { "wang", "111111", "on" }, { "zhao", "222222", "off" } }) {
			LoginActivity login = login(null, null, null);
			((SlipButton) login.findViewById(R.id.slipButton)).setChecked(account[2].equals("on"));
			((EditText) login.findViewById(R.id.username)).setText(account[0]);
			((EditText) login.findViewById(R.id.password)).setText(account[1]);
			login.findViewById(R.id.login).performClick();
			App.waitFor(login::isFinishing);
		}
		// Entries are joined by commas in login order, and a password follows ";" only when the
		// switch was on: "wang;111111,zhao".
		assertEquals("wang;111111,zhao", prefs().getString("users", ""));

		LoginActivity third = login(null, null, null);
		// A new login screen prefills the last account that logged in.
		assertEquals("zhao", ((EditText) third.findViewById(R.id.username)).getText().toString());
		third.findViewById(R.id.user_ib).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		shadowOf(list).populateItems();
		// Picking row 0 (wang) fills both fields from the remembered list and sets check_pwd.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("wang", ((EditText) third.findViewById(R.id.username)).getText().toString());
		assertEquals("111111", ((EditText) third.findViewById(R.id.password)).getText().toString());
		assertTrue(MyApplication.check_pwd);
	}

	@Test
	public void switchingToARememberedAccountReturnsToTheHelper() {
		App.account("helperuser", "123456");
		prefs().edit().putString("users", "helperuser;123456").commit();
		Bundle bundle = new Bundle();
		bundle.putString("loginname", "helperuser");
		// The "data" bundle names an account whose password is filled in from the remembered list,
		// and a successful login then opens HealthHelpMainActivity.
		Intent intent = new Intent().putExtra("data", bundle);
		LoginActivity login = login(intent, null, null);
		assertEquals("123456", ((EditText) login.findViewById(R.id.password)).getText().toString());
		login.findViewById(R.id.login).performClick();
		App.waitFor(login::isFinishing);
		App.next(login, HealthHelpMainActivity.class);
	}

	@Test
	public void forgottenPasswordOpensTheServersPage() {
		LoginActivity login = login(null, null, null);
		login.findViewById(R.id.forget).performClick();
		ShadowToast.reset();
		App.tapInDialog("确定");
		ForgetPwdActivity page = App.next(login, ForgetPwdActivity.class);
		// The page URL is the server base taken from the "bdk.server" system property, plus the
		// path to the password-recovery page.
		assertEquals(System.getProperty("bdk.server") + "/webs/mail/findpass.jsp",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
