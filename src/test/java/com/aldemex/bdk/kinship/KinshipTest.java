/*
 * Tests the relatives screens against the customer record kept in the test server's store.
 * Relatives occupy numbered slots 1 to 3 as properties such as cname1, ccontact1 and cold1. Each
 * test seeds slots straight into the stored JsonObject, opens KinshipActivity as the logged-in
 * owner, acts on the screen, and then reads the same object back to see what the app saved.
 */
package com.aldemex.bdk.kinship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.kinship.activity.KinshipActivity;
import com.aldemex.bdk.kinship.activity.KinshipAddActivity;
import com.aldemex.bdk.kinship.widget.MyFragement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BdkTestRunner.class)
public class KinshipTest {
	private JsonObject account;
	private JsonObject customer;

	@Before
	public void account() {
		// The nanoTime remainder keeps up to five digits (for example "kin12345"), so each test
		// gets its own login name and a fresh customer record.
		account = App.account("kin" + System.nanoTime() % 100000, "123456");
		// The map returns the stored object itself, so writes made by relative() are what the
		// server serves, and later reads see what the app saved.
		customer = App.server().store.customers.get(account.get("userid").getAsInt());
	}

	/**
	 * Fills every field of one slot, with the slot number appended to the phone number: slot 2
	 * gives "13900000002". Each seeded relative is male and aged 60.
	 */
	private void relative(int slot, String name, String contact, String occupation) {
		customer.addProperty("cname" + slot, name);
		customer.addProperty("ccontact" + slot, contact);
		customer.addProperty("cgender" + slot, true);
		customer.addProperty("cnumber" + slot, "1390000000" + slot);
		customer.addProperty("coccupation" + slot, occupation);
		customer.addProperty("cold" + slot, 60);
	}

	private KinshipActivity open() throws Exception {
		App.login(account);
		KinshipActivity kinship = Robolectric.buildActivity(KinshipActivity.class).setup().get();
		// Idling the main looper runs work posted during setup, such as filling the relative rows,
		// before any view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return kinship;
	}

	private View row(KinshipActivity kinship, int fragmentContainer) {
		return kinship.findViewById(fragmentContainer);
	}

	@Test
	public void relativesAreShownAndAnEditedOneIsSavedWithItsOccupation() throws Exception {
		relative(1, "李四", "父亲", "教师");
		relative(2, "王五", "母亲", "医生");
		KinshipActivity kinship = open();
		// Two seeded relatives show rows 1 and 2 and hide row 3.
		assertEquals(View.VISIBLE, kinship.findViewById(R.id.kinship2).getVisibility());
		assertEquals(View.GONE, kinship.findViewById(R.id.kinship3).getVisibility());
		// A row's label is the contact, then " : ", then the name.
		assertEquals("父亲 : 李四", ((TextView) kinship.findViewById(R.id.kinship1_tv)).getText().toString());
		// The edit icon expands row 1's fragment form; the idle lets that fragment be attached
		// before its fields are read.
		kinship.findViewById(R.id.kinship1_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View first = row(kinship, R.id.kinship1_fl);
		assertTrue(first.findViewById(R.id.name).isShown());
		((EditText) first.findViewById(R.id.name)).setText("李四四");
		((EditText) first.findViewById(R.id.old)).setText("61");
		kinship.findViewById(R.id.save_kinship).performClick();
		App.waitFor(kinship::isFinishing);
		assertEquals("李四四", customer.get("cname1").getAsString());
		assertEquals(61, customer.get("cold1").getAsInt());
		// Occupation is not edited in the form, yet the save must still keep the seeded "教师"
		// alongside the edited name and age.
		assertEquals("教师", customer.get("coccupation1").getAsString());
		assertEquals("王五", customer.get("cname2").getAsString());
	}

	@Test
	public void anAgeThatIsNotANumberIsRefused() throws Exception {
		relative(1, "李四", "父亲", "教师");
		KinshipActivity kinship = open();
		kinship.findViewById(R.id.kinship1_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) row(kinship, R.id.kinship1_fl).findViewById(R.id.old)).setText("99999999999");
		kinship.findViewById(R.id.save_kinship).performClick();
		assertEquals("年龄值" + kinship.getString(R.string.verify), App.toast());
		assertFalse(kinship.isFinishing());
	}

	@Test
	public void aRelativeRowTheSystemRebuiltStillPicksASex() throws Exception {
		KinshipActivity kinship = open();
		// The fragment is built with its no-argument constructor, as the system does when it
		// restores a fragment, and is added by hand. The sex picker must still work without
		// whatever the activity normally passes in.
		MyFragement rebuilt = new MyFragement();
		kinship.getSupportFragmentManager().beginTransaction().add(R.id.kinship1_fl, rebuilt).commit();
		shadowOf(Looper.getMainLooper()).idle();
		rebuilt.getView().findViewById(R.id.sex_kinship).performClick();
		((AlertDialog) App.dialog()).getListView().performItemClick(null, 1, 1);
		assertEquals(kinship.getResources().getStringArray(R.array.sex_arry)[1],
				((TextView) rebuilt.getView().findViewById(R.id.sex_kinship)).getText().toString());
	}

	@Test
	public void aDeletedRelativeLeavesTheOthers() throws Exception {
		relative(1, "李四", "父亲", "教师");
		relative(2, "王五", "母亲", "医生");
		KinshipActivity kinship = open();
		// Deleting row 1 moves slot 2 into slot 1 (name and occupation) and blanks cname2 to "",
		// so the data stays packed from slot 1.
		row(kinship, R.id.kinship1_fl).findViewById(R.id.delete).performClick();
		App.waitFor(() -> kinship.findViewById(R.id.kinship1).getVisibility() == View.GONE);
		assertEquals("", customer.get("cname2").getAsString());
		assertEquals("王五", customer.get("cname1").getAsString());
		assertEquals("医生", customer.get("coccupation1").getAsString());
	}

	@Test
	public void aRelativeIsAddedWithTheAgeTyped() throws Exception {
		relative(1, "李四", "父亲", "教师");
		KinshipActivity kinship = open();
		kinship.findViewById(R.id.addkinship).performClick();
		KinshipAddActivity add = App.next(kinship, KinshipAddActivity.class);
		((EditText) add.findViewById(R.id.name)).setText("赵六");
		((EditText) add.findViewById(R.id.old)).setText("35");
		((EditText) add.findViewById(R.id.number)).setText("13700137000");
		// Sex has not been picked yet, so the first save is refused with a toast before anything
		// is sent.
		add.findViewById(R.id.save).performClick();
		assertEquals("性别不能为空", App.toast());
		add.findViewById(R.id.sex).performClick();
		((AlertDialog) App.dialog()).getListView().performItemClick(null, 1, 1);
		add.findViewById(R.id.contact).performClick();
		((AlertDialog) App.dialog()).getListView().performItemClick(null, 2, 2);
		add.findViewById(R.id.save).performClick();
		App.waitFor(add::isFinishing);
		// The new relative takes slot 2, the first empty slot after the seeded one, and keeps the
		// typed age of 35.
		assertEquals("赵六", customer.get("cname2").getAsString());
		assertEquals(35, customer.get("cold2").getAsInt());
		assertEquals("配偶", customer.get("ccontact2").getAsString());
		// Sex item 1 is stored as gender false, the opposite of the seeded relatives' true.
		assertTrue(!customer.get("cgender2").getAsBoolean());
		App.next(add, KinshipActivity.class);
	}

	@Test
	public void threeRelativesFillTheList() throws Exception {
		relative(1, "李四", "父亲", "教师");
		relative(2, "王五", "母亲", "医生");
		relative(3, "赵六", "配偶", "工人");
		KinshipActivity kinship = open();
		kinship.findViewById(R.id.addkinship).performClick();
		// All three slots are full, so the add button refuses with a toast instead of opening the
		// add screen.
		assertEquals("最多只能添加三位亲属", App.toast());
	}
}
