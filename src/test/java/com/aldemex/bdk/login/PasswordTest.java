/*
 * Tests the password change screen. Each test logs in a fresh account and seeds the
 * remembered-accounts list with an extra entry ahead of the user's own, so a successful change
 * must rewrite only that user's entry. Refusals show up as toasts; the success path also checks
 * the server store and the rewritten preference.
 */
package com.aldemex.bdk.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.login.activity.ResetPassWordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BdkTestRunner.class)
public class PasswordTest {
	private ResetPassWordActivity reset;

	@Before
	public void open() throws Exception {
		App.login(App.account("pwduser" + System.nanoTime() % 100000, "123456"));
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("users", "other;999999," + com.aldemex.bdk.MyApplication.userbean.getLoginName() + ";123456").commit();
		reset = Robolectric.buildActivity(ResetPassWordActivity.class).setup().get();
	}

	private void change(String current, String next, String affirm) {
		// Clears earlier toasts so that App.toast reports only this attempt.
		App.clearToasts();
		((EditText) reset.findViewById(R.id.current_password)).setText(current);
		((EditText) reset.findViewById(R.id.new_password)).setText(next);
		((EditText) reset.findViewById(R.id.affirm_password)).setText(affirm);
		reset.findViewById(R.id.ok).performClick();
	}

	@Test
	public void theFieldRulesComeFirst() {
		// Each case breaks one rule while the fields before it are valid, so the rules are checked
		// in the order listed. "abc" typed twice, for example, fails only the six-character
		// minimum.
		String[][] cases = { { "", "abcdef", "abcdef", "当前密码不能为空" }, { "123456", "", "abcdef", "新密码不能为空" },
				{ "123456", "abcdef", "", "确认密码不能为空" }, { "123456", "123456", "123456", "新密码不能与当前密码相同" },
				{ "123456", "abcdef", "abcdeg", "两次输入的新密码不一致" }, { "123456", "abc", "abc", "密码为6位以上的字母或数字" } };
		for (String[] c : cases) {
			change(c[0], c[1], c[2]);
			assertEquals(c[3], App.toast());
		}
	}

	@Test
	public void theRightOldPasswordChangesItAndTheSavedAccount() {
		change("123456", "abcdef", "abcdef");
		assertEquals("密码修改成功", App.awaitToast());
		String name = com.aldemex.bdk.MyApplication.userbean.getLoginName();
		// The server record now holds the new password, and the user's remembered entry is
		// rewritten while "other" keeps its own.
		assertEquals("abcdef", App.server().store.users.get(name).get("password").getAsString());
		assertEquals("other;999999," + name + ";abcdef", RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE).getString("users", ""));
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		// The wrong current password passes every local rule and is refused only by the server's
		// reply.
		change("000000", "abcdef", "abcdef");
		assertEquals("密码修改失败，当前密码错误", App.awaitToast());
	}
}
