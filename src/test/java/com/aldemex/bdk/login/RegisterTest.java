/*
 * Drives the registration screen through Robolectric and reads back toasts, the success dialog and
 * the next screen started. Each test gets a freshly built RegisterActivity with nobody logged in.
 * Names that must already exist are created with App.account before typing, so the name checks
 * have an account to collide with. The tests cover the name check when the field loses focus, the
 * name and password rules on pressing register, the success path into personal details, and the
 * agreement box and page.
 */
package com.aldemex.bdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.login.activity.AgreementActivity;
import com.aldemex.bdk.login.activity.PersonalDtailsActivity;
import com.aldemex.bdk.login.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BdkTestRunner.class)
public class RegisterTest {
	private RegisterActivity register;

	@Before
	public void open() throws Exception {
		// Logging out first keeps a login left by another test from changing what the screen does.
		App.login(null);
		// setup() runs create, start and resume, so the views exist and their listeners are
		// attached before any test touches them.
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Overwrites both fields, so each round of a loop starts from just the pair in its row.
	 */
	private void type(String name, String password) {
		((EditText) register.findViewById(R.id.username)).setText(name);
		((EditText) register.findViewById(R.id.password)).setText(password);
	}

	@Test
	public void leavingTheNameFieldTellsWhetherItIsTaken() {
		// Each row is a name and its expected toast: the account created here must report taken,
		// an unused name free, and "a!" breaks the 4-16 letters, digits or underscore rule.
		App.account("taken", "123456");
		for (String[] name : new String[][] { { "taken", "用户名已存在" }, { "freename", "用户名可以使用" }, { "a!", "用户名为4-16位字母、数字或下划线" } }) {
			// Clears old toasts so awaitToast returns this round's answer, not the previous one.
			App.clearToasts();
			EditText field = (EditText) register.findViewById(R.id.username);
			field.setText(name[0]);
			// The check runs when focus moves from the name field to the password field, so
			// setText alone is not expected to produce a toast.
			field.requestFocus();
			register.findViewById(R.id.password).requestFocus();
			assertEquals(name[1], App.awaitToast());
		}
	}

	@Test
	public void theNameAndPasswordRulesAreCheckedBeforeRegistering() {
		// Each row is name, password and expected toast: a two-letter name, then passwords that
		// are too short, contain '#', or are six non-Latin characters.
		String[][] cases = { { "ab", "123456", "用户名为4-16位字母、数字或下划线" }, { "goodname", "12345", "密码为6位以上的字母或数字" },
				{ "goodname", "abc#123", "密码为6位以上的字母或数字" }, { "goodname", "密码密码密码", "密码为6位以上的字母或数字" } };
		for (String[] c : cases) {
			type(c[0], c[1]);
			register.findViewById(R.id.register).performClick();
			// App.toast() rather than awaitToast, since these rule checks are expected to answer
			// at once.
			assertEquals(c[2], App.toast());
		}
	}

	@Test
	public void aTakenNameIsRefusedAndAFreeOneLogsInAndLeadsToPersonalDetails() {
		App.account("already", "123456");
		type("already", "123456");
		register.findViewById(R.id.register).performClick();
		// The taken-name answer is awaited rather than read at once.
		assertEquals("用户名已存在", App.awaitToast());

		type("newcomer", "123456");
		register.findViewById(R.id.register).performClick();
		// Waits for both the dialog and its button, since the dialog may show before its content
		// does.
		App.waitFor(() -> App.dialog() != null && App.withText(App.dialog().getWindow().getDecorView(), "我知道了") != null);
		// The new user is already logged in under the typed name by the time the dialog shows.
		assertEquals("newcomer", MyApplication.userbean.getLoginName());
		App.tapInDialog("我知道了");
		// Only dismissing the dialog leads on to the personal details screen.
		App.next(register, PersonalDtailsActivity.class);
	}

	@Test
	public void theAgreementMustBeAcceptedAndCanBeRead() {
		CheckBox agree = (CheckBox) register.findViewById(R.id.check_agree);
		agree.setChecked(false);
		// With the box unchecked the register button must not be clickable; checking it again
		// restores it.
		assertFalse(register.findViewById(R.id.register).isClickable());
		agree.setChecked(true);
		assertTrue(register.findViewById(R.id.register).isClickable());
		register.findViewById(R.id.agree).performClick();
		AgreementActivity page = App.next(register, AgreementActivity.class);
		// The shadow records the last URL the agreement page's WebView loaded, here a bundled
		// asset page.
		assertEquals("file:///android_asset/RegisterProtol.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
