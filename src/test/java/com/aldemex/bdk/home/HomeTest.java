/*
 * Exercises the home screen under Robolectric, each test first setting the login state through the
 * App helpers and then building HomeActivity fresh. Tests click tiles, the title menu or a dialog
 * button, then read the activity's shadow for the intent it started. Login state lives in the
 * static MyApplication.userbean and in the "user" shared preferences, so each test sets it itself
 * rather than relying on order. The update tests depend on the test server's "app.versionCode"
 * setting, which the download test raises and then restores in a finally block.
 */
package com.aldemex.bdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.ecgMeasurement.activity.EcgStartActivity;
import com.aldemex.bdk.healthhelp.activity.HealthHelpMainActivity;
import com.aldemex.bdk.help.activity.HelpCenterActivity;
import com.aldemex.bdk.help.activity.QuestionBackActivity;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.aldemex.bdk.kinship.activity.KinshipActivity;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.login.activity.PersonalDtailsActivity;
import com.aldemex.bdk.login.activity.ResetPassWordActivity;
import com.aldemex.bdk.payment.activity.PaymentMainActivity;
import com.aldemex.bdk.yxbk.activity.HealthZhuliActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BdkTestRunner.class)
public class HomeTest {

	/**
	 * setup() drives the activity through create, start and resume, so its views and click
	 * listeners exist before any performClick.
	 */
	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void aTileBehindTheLoginGateOpensAfterLoggingIn() throws Exception {
		// The account exists on the server, but login(null) leaves nobody logged in, so the ECG
		// tile must route through LoginActivity first.
		App.account("gate", "123456");
		App.login(null);
		HomeActivity home = home();
		home.findViewById(R.id.ecgMeasurement_layout).performClick();
		LoginActivity login = App.next(home, LoginActivity.class);
		// The "action" extra carries the screen that was asked for, which is what lets a
		// successful login go on to the ECG screen.
		assertEquals(MyApplication.EcgStartActivity, login.getIntent().getStringExtra("action"));
		((EditText) login.findViewById(R.id.username)).setText("gate");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Login finishes asynchronously. peekNextStartedActivity only looks at the started intent
		// without removing it, so App.next can still read it on the following line.
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("gate", MyApplication.userbean.getLoginName());
		App.next(home, EcgStartActivity.class);
	}

	@Test
	public void broadcastsFromOutsideTheAppOpenNothing() throws Exception {
		App.login(null);
		HomeActivity home = home();
		// A second package is registered with the shadow package manager so that
		// createPackageContext succeeds and the broadcast is sent from a context outside the app.
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		RuntimeEnvironment.getApplication().createPackageContext("com.example.other", 0)
				.sendBroadcast(new Intent(MyApplication.PaymentActivity));
		// Idling the main looper lets any receiver run before the check, so a null result really
		// means nothing was started.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void loggedInEachTileOpensItsScreen() throws Exception {
		App.login(App.account("tiles", "123456"));
		HomeActivity home = home();
		// Each row pairs a tile's view id with the activity it must open; the bloodpress tile, for
		// example, is expected to open QuestionBackActivity.
		Object[][] tiles = { { R.id.ecgMeasurement_layout, EcgStartActivity.class },
				{ R.id.helper, HealthHelpMainActivity.class }, { R.id.payment, PaymentMainActivity.class },
				{ R.id.bloodpress, QuestionBackActivity.class }, { R.id.medication, HealthZhuliActivity.class },
				{ R.id.help, HelpCenterActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			// getNextStartedActivity removes the intent it returns, so the wait in the next
			// iteration only succeeds once the next tile has started its own screen.
			assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Opens the title-bar popup and clicks one row of it. populateItems is needed because a
	 * Robolectric ListView has no laid-out children, and without it getChildAt would return null.
	 */
	private void menu(HomeActivity home, int row) {
		home.findViewById(R.id.right_imgbtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void titleMenuOpensAccountScreensAndSwitchesUser() throws Exception {
		App.login(null);
		HomeActivity home = home();
		// While logged out, row 0 of the menu leads to the login screen instead of an account
		// screen.
		menu(home, 0);
		App.next(home, LoginActivity.class);
		App.login(App.account("menu", "123456"));
		// Rows 0 and 1 both lead to the personal details screen; row 2 leads to relatives and row
		// 3 to the password change.
		Class<?>[] screens = { PersonalDtailsActivity.class, PersonalDtailsActivity.class, KinshipActivity.class,
				ResetPassWordActivity.class };
		for (int row = 0; row < screens.length; row++) {
			menu(home, row);
			assertEquals(screens[row].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Row 4 logs out. It must clear the user bean, store an empty string under "user" and stop
		// push delivery.
		menu(home, 4);
		App.next(home, LoginActivity.class);
		assertNull(MyApplication.userbean);
		assertEquals("", home.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", null));
		assertTrue(JPushInterface.isPushStopped(home));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() {
		// With the server reporting version 2, the home screen offers an update. The finally block
		// puts back 1, the value the same-version test needs so that no dialog appears.
		App.server().store.settings.setProperty("app.versionCode", "2");
		try {
			HomeActivity home = home();
			App.waitFor(() -> App.dialog() != null);
			App.tapInDialog("确定");
			App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent install = shadowOf(home).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("Bdk.apk"));
			// A progress of 100 shows the download ran to the end before the install intent was
			// started.
			assertEquals(100, ((ProgressDialog) home.progressdialog).getProgress());
		} finally {
			App.server().store.settings.setProperty("app.versionCode", "1");
		}
	}

	@Test
	public void theSameVersionOffersNothing() {
		home();
		// The absence of a dialog gives no condition to wait for, so the test lets 1.5 seconds of
		// wall time pass for the version check to finish before asserting.
		long end = System.currentTimeMillis() + 1500;
		App.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(App.dialog());
	}
}
