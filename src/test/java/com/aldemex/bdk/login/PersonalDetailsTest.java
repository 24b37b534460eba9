/*
 * Tests the personal details screen for a freshly logged-in account. It covers the sex, nation,
 * date and three-level region pickers, saving to the server store and to MyApplication.userbean,
 * the field rules, and skipping. fillValid sets every field to a passing value, so each test
 * changes only what it checks.
 */
package com.aldemex.bdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.login.activity.PersonalDtailsActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(BdkTestRunner.class)
public class PersonalDetailsTest {
	private JsonObject account;
	private PersonalDtailsActivity details;

	@Before
	public void open() throws Exception {
		account = App.account("details" + System.nanoTime() % 100000, "123456");
		App.login(account);
		details = Robolectric.buildActivity(PersonalDtailsActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	private void set(int id, String text) {
		((TextView) details.findViewById(id)).setText(text);
	}

	/** Picks the row showing the text in the open area dialog. */
	private void pickArea(String name) {
		// Rows with empty text are passed over before the cast to AddrListItem. If no row matches,
		// an AssertionError naming the area fails the test.
		ListView list = (ListView) App.dialog().findViewById(R.id.lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().length() > 0
					&& name.equals(((com.aldemex.bdk.login.bean.AddrListItem) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Values that pass every rule; an empty email is accepted.
	 */
	private void fillValid() {
		set(R.id.name, "张三");
		set(R.id.birthday, "1980-5-1");
		set(R.id.height, "175");
		set(R.id.weight, "70");
		set(R.id.phone, "13800138000");
		set(R.id.area, "北京市-北京市-东城区");
		set(R.id.email, "");
	}

	@Test
	public void thePickersFillSexBirthdayNationAndAllThreeRegionLevels() {
		details.findViewById(R.id.sex).performClick();
		((AlertDialog) App.dialog()).getListView().performItemClick(null, 1, 1);
		assertEquals("女", text(R.id.sex));
		details.findViewById(R.id.nation).performClick();
		((AlertDialog) App.dialog()).getListView().performItemClick(null, 2, 2);
		assertEquals("回族", text(R.id.nation));
		details.findViewById(R.id.birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) App.dialog();
		// DatePicker months start at zero, so month 4 is May and the field shows "1980-5-1".
		date.updateDate(1980, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> !text(R.id.birthday).isEmpty());
		assertEquals("1980-5-1", text(R.id.birthday));

		details.findViewById(R.id.area).performClick();
		// Each pick moves the same dialog down one level: province, then city, then district.
		pickArea("广东省");
		pickArea("广州市");
		pickArea("天河区");
		assertEquals("广东省-广州市-天河区", text(R.id.area));
		fillValid();
		set(R.id.area, "广东省-广州市-天河区");
		details.findViewById(R.id.save).performClick();
		App.waitFor(details::isFinishing);
		JsonObject customer = App.server().store.customers.get(account.get("userid").getAsInt());
		// The three region levels are saved as the numeric codes asserted here, nationality as the
		// picked index 2, and sex item 1 as gender false.
		assertEquals(7, customer.get("province").getAsInt());
		assertEquals(8, customer.get("city").getAsInt());
		assertEquals(9, customer.get("area").getAsInt());
		assertEquals(2, account.get("nationality").getAsInt());
		assertTrue(!account.get("gender").getAsBoolean());
	}

	@Test
	public void aSavedUserIsShownAgainAndKeepsItsRegionCodes() throws Exception {
		JsonObject customer = App.server().store.customers.get(account.get("userid").getAsInt());
		// The codes are set before logging in again, so the logged-in customer carries them.
		customer.addProperty("province", 2);
		customer.addProperty("city", 3);
		customer.addProperty("area", 4);
		App.login(account);
		details = Robolectric.buildActivity(PersonalDtailsActivity.class).setup().get();
		fillValid();
		details.findViewById(R.id.save).performClick();
		App.waitFor(details::isFinishing);
		assertEquals("保存成功", App.toast());
		assertEquals("张三", MyApplication.userbean.getName());
		// The typed "1980-5-1" is stored zero-padded as "1980-05-01". City and area keep 3 and 4
		// even though the area text says otherwise, because no region was picked.
		assertEquals("1980-05-01", MyApplication.userbean.getBirthday());
		assertEquals(3, customer.get("city").getAsInt());
		assertEquals(4, customer.get("area").getAsInt());
		// A new screen fills its fields from the saved user, showing the save reached userbean.
		PersonalDtailsActivity again = Robolectric.buildActivity(PersonalDtailsActivity.class).setup().get();
		assertEquals("张三", ((EditText) again.findViewById(R.id.name)).getText().toString());
		assertEquals("175", ((EditText) again.findViewById(R.id.height)).getText().toString());
		assertEquals("北京市-北京市-东城区", ((TextView) again.findViewById(R.id.area)).getText().toString());
	}

	@Test
	public void theRulesRefuseBadDetailsOneAtATime() {
		// Each case spoils one field of an otherwise valid form; a height of 301, for example,
		// gets the height-format toast.
		String[][] cases = { { "name", "", "姓名不能为空" }, { "name", "张#", "姓名中不能有特殊字符格式不正确" },
				{ "birthday", "", "出生日期不能为空" }, { "height", "301", "身高值格式不正确" }, { "weight", "0", "体重值格式不正确" },
				{ "phone", "", "手机号码不能为空" }, { "email", "bad@", "邮箱格式不正确" }, { "phone", "12345678901", "手机号码格式不正确" } };
		for (String[] c : cases) {
			fillValid();
			set(details.getResources().getIdentifier(c[0], "id", details.getPackageName()), c[1]);
			ShadowToast.reset();
			details.findViewById(R.id.save).performClick();
			assertEquals(c[2], App.toast());
		}
	}

	@Test
	public void skippingWithNoNameAsksFirstAndIsRemembered() {
		// skip_flag is static, so it is cleared first. Skipping with no name asks for
		// confirmation, and answering "是" sets the flag and finishes the screen.
		BaseActivity.skip_flag = false;
		details.findViewById(R.id.skip).performClick();
		App.tapInDialog("是");
		assertTrue(BaseActivity.skip_flag);
		assertTrue(details.isFinishing());
	}
}
