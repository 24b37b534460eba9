/*
 * Tests topping up an ECG device: picking a channel on PaymentMainActivity, the Yiji web pay page,
 * the Alipay package list, and an upload that resumes after payment. @Before creates and logs in a
 * fresh account, binds a device through the "bundleMacAndCh" preferences, gives that device 5
 * services on the test server and clears BaseActivity.pay_flag. @After sets PayTask back to
 * answering unpaid. Tests read the extras of started intents, the toasts and dialogs, and the
 * server's service counts to see whether a payment went through.
 */
package com.aldemex.bdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aldemex.bdk.App;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.ecg.Ecgs;
import com.aldemex.bdk.ecgMeasurement.activity.EcgserverActivity;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.aldemex.bdk.payment.activity.PaymentActivity;
import com.aldemex.bdk.payment.activity.PaymentMainActivity;
import com.aldemex.bdk.payment.activity.YiJixPayActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(BdkTestRunner.class)
public class PaymentTest {
	private JsonObject account;

	@Before
	public void patient() throws Exception {
		// A suffix from the nanosecond clock gives each test a name no earlier test registered.
		account = App.account("pay" + System.nanoTime() % 1000000, "123456");
		account.addProperty("name", "张三");
		App.login(account);
		// The payment screen takes the device number and MAC it sends with an order from the
		// "chstr" and "macstr" values written here.
		bind("66,75,65,48,48,48,48,49,");
		// Five services left; the Alipay test checks this stays 5 when unpaid and becomes 15 when
		// paid.
		App.server().store.serviceCounts.put("BKA00001", 5);
		// pay_flag is static and outlives a test, so it is cleared for assertions on it to see
		// only this test's payment.
		BaseActivity.pay_flag = false;
	}

	@After
	public void unpaid() {
		// answerPaid is static, so it is reset to keep one test's paid answer out of the next.
		PayTask.answerPaid(false);
	}

	private void bind(String chstr) {
		// commit() writes at once, so a screen built afterwards reads the new binding.
		RuntimeEnvironment.getApplication().getSharedPreferences("bundleMacAndCh", Context.MODE_PRIVATE).edit()
				.putString("chstr", chstr).putString("macstr", "00:1B:DC:0F:6C:21").commit();
	}

	private PaymentMainActivity main() {
		return Robolectric.buildActivity(PaymentMainActivity.class).setup().get();
	}

	/**
	 * Depending on the row, submitting starts a screen, toasts or opens a dialog, so the wait ends
	 * on any of them; toasts are cleared first so an old one cannot end it early.
	 */
	private void submit(PaymentMainActivity main) {
		App.clearToasts();
		main.findViewById(R.id.submit_paymain).performClick();
		App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || App.toast() != null || App.dialog() != null);
	}

	@Test
	public void theHomeTileOpensTopUpAndQuickPayOpensTheYiJiPage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.payment).performClick();
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		PaymentMainActivity main = App.next(home, PaymentMainActivity.class);
		// The quick-pay row is expected to be marked by default, as its image resource shows.
		assertEquals(R.drawable.fzl, shadowOf(((ImageView) main.findViewById(R.id.remark_kj)).getDrawable()).getCreatedFromResId());
		submit(main);
		Intent yiji = shadowOf(main).getNextStartedActivity();
		assertEquals(YiJixPayActivity.class.getName(), yiji.getComponent().getClassName());
		// "kj" marks quick pay; the channel dialog's Yiji choice below sends no op, which
		// assertNull checks.
		assertEquals("kj", yiji.getStringExtra("op"));
		assertEquals("BKA00001", yiji.getStringExtra("sbch"));
		assertEquals("00:1B:DC:0F:6C:21", yiji.getStringExtra("macstr"));
	}

	@Test
	public void theOtherRowOffersAChoiceOfChannels() {
		PaymentMainActivity main = main();
		main.findViewById(R.id.layout_yb).performClick();
		submit(main);
		// For the other row, submit opens a dialog of channel radio buttons with Alipay checked
		// first.
		RadioGroup channels = (RadioGroup) App.dialog().findViewById(R.id.rg_pay);
		RadioButton checked = (RadioButton) channels.findViewById(channels.getCheckedRadioButtonId());
		assertEquals("支付宝", checked.getText().toString());
		App.tapInDialog("确定");
		Intent alipay = shadowOf(main).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), alipay.getComponent().getClassName());
		assertEquals("BKA00001", alipay.getStringExtra("sbch"));

		// The second round picks the second radio button, which must start YiJixPayActivity.
		submit(main);
		channels = (RadioGroup) App.dialog().findViewById(R.id.rg_pay);
		((RadioButton) channels.getChildAt(1)).setChecked(true);
		App.tapInDialog("确定");
		Intent yiji = shadowOf(main).getNextStartedActivity();
		assertEquals(YiJixPayActivity.class.getName(), yiji.getComponent().getClassName());
		assertNull(yiji.getStringExtra("op"));
	}

	@Test
	public void theDeviceNumberRulesAreCheckedFirst() {
		// With an empty binding the checks run in order: no bound device, then another device
		// chosen with no number typed, then a number the server does not know, typed in lower
		// case.
		bind("");
		PaymentMainActivity none = main();
		none.findViewById(R.id.submit_paymain).performClick();
		assertEquals("您当前未绑定心电宝，请尝试为其他心电宝充值！", App.toast());
		((RadioButton) none.findViewById(R.id.xdb_other)).setChecked(true);
		none.findViewById(R.id.submit_paymain).performClick();
		assertEquals("请输入要充值的心电宝编号！", App.toast());
		((EditText) none.findViewById(R.id.xdb_pay)).setText("bka99999");
		// Only the last case waits on the server, so only it goes through submit.
		submit(none);
		assertEquals("您的心电宝编号未注册，请输入正确的编号(如:BKA00001)！", App.toast());

		// A fifteen-entry binding must still show "BKA00001" as the current device.
		bind("66,75,65,48,48,48,48,49,54,48,48,48,48,48,49,");
		PaymentMainActivity fifteen = main();
		assertEquals("心电宝编号:BKA00001", ((TextView) fifteen.findViewById(R.id.current_info)).getText().toString());
	}

	@Test
	public void theYiJiPageCarriesTheOrderAndAnswersUnpaid() {
		Intent intent = new Intent().putExtra("op", "kj").putExtra("sbch", "BKA00001").putExtra("macstr", "00:1B:DC:0F:6C:21");
		YiJixPayActivity page = Robolectric.buildActivity(YiJixPayActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.yjp_webview);
		// The page loads its URL later, so the test waits until the shadow records one.
		App.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(System.getProperty("bdk.server") + "/webs//a_zf/gmxm.jsp?userid=" + account.get("userid").getAsString()
				+ "&scxh=BKA00001&mac=00:1B:DC:0F:6C:21&zffs=1", shadowOf(web).getLastLoadedUrl());
		// A page starting on another host and the bridge's opreate call must not finish the
		// screen; only backToHome does, and pay_flag stays false since nothing was paid.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://pay.other.example/paid", null);
		call(web, "opreate");
		assertFalse(page.isFinishing());
		call(web, "backToHome");
		assertTrue(page.isFinishing());
		assertFalse(BaseActivity.pay_flag);

		YiJixPayActivity failing = Robolectric.buildActivity(YiJixPayActivity.class, intent).setup().get();
		WebView broken = (WebView) failing.findViewById(R.id.yjp_webview);
		// Error code -2 is WebViewClient's host-lookup failure; the page must then load the
		// bundled 404 page and show the network-timeout dialog.
		shadowOf(broken).getWebViewClient().onReceivedError(broken, -2, "host lookup", "x");
		assertEquals("file:///android_asset/404.html", shadowOf(broken).getLastLoadedUrl());
		assertTrue(App.withText(App.dialog().getWindow().getDecorView(), "当前网络异常，与服务器连接超时！") != null);
	}

	/** What a page's script does when it calls the payment bridge. */
	private static void call(WebView web, String name) {
		// Calls a no-argument method on the object registered as "interface_test", as a page
		// script would; any failure to find or run it fails the test.
		Object bridge = shadowOf(web).getJavascriptInterface("interface_test");
		try {
			java.lang.reflect.Method method = bridge.getClass().getMethod(name);
			// Needed to invoke a public method whose declaring class is not itself public.
			method.setAccessible(true);
			method.invoke(bridge);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds the Alipay screen for the bound device and waits until its list has an adapter;
	 * populateItems lays out the rows so getChildAt returns views.
	 */
	private PaymentActivity alipay() {
		PaymentActivity alipay = Robolectric.buildActivity(PaymentActivity.class,
				new Intent().putExtra("sbch", "BKA00001").putExtra("macstr", "00:1B:DC:0F:6C:21")).setup().get();
		ListView list = (ListView) alipay.findViewById(R.id.listview);
		App.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return alipay;
	}

	@Test
	public void alipayListsThePackagesAndAnswersUnpaidUnlessATestPays() {
		PaymentActivity alipay = alipay();
		ListView list = (ListView) alipay.findViewById(R.id.listview);
		// Row 1 must be the ten-diagnosis package at 90 yuan.
		assertEquals("十次诊断  90元（10次）", ((TextView) list.getChildAt(1)).getText().toString());
		// While PayTask answers unpaid, choosing it toasts that payment is unfinished and leaves
		// the count at 5.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("支付未完成", App.awaitToast());
		assertFalse(BaseActivity.pay_flag);
		assertEquals(5, (int) App.server().store.serviceCounts.get("BKA00001"));

		PayTask.answerPaid(true);
		// Once paid, the same row adds its ten services (5 + 10 = 15), sets pay_flag and finishes
		// the screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		App.waitFor(alipay::isFinishing);
		assertTrue(BaseActivity.pay_flag);
		assertEquals(15, (int) App.server().store.serviceCounts.get("BKA00001"));
	}

	@Test
	public void aPaidChoiceResumesTheUpload() throws Exception {
		// With this count, uploading the record must lead to the payment-choice dialog instead of
		// sending it.
		App.server().store.serviceCounts.put("BKA00001", -1);
		int id = Ecgs.record(2);
		android.os.Bundle data = new android.os.Bundle();
		data.putInt("gramsid", id);
		data.putInt("operatemsg", 2);
		Intent open = new Intent().putExtra("data", data);
		ActivityController<EcgserverActivity> controller = Robolectric.buildActivity(EcgserverActivity.class, open).setup();
		EcgserverActivity screen = controller.get();
		Ecgs.pause();
		screen.findViewById(R.id.transmit).performClick();
		// Answering "是" to the upload prompt brings up the three-way payment dialog.
		App.tapInDialog("是");
		App.waitFor(() -> App.dialog() != null && App.withText(App.dialog().getWindow().getDecorView(), "请选择支付方式") != null);
		android.app.Dialog pay = App.dialog();
		RadioGroup choices = (RadioGroup) pay.findViewById(R.id.rg_pay_three);
		// Each row holds the button text, the screen it must start and its op extra; Alipay sends
		// none.
		String[][] routes = { { "易极付快捷支付", YiJixPayActivity.class.getName(), "kj" }, { "支付宝一般支付", PaymentActivity.class.getName(), null },
				{ "易极付一般支付", YiJixPayActivity.class.getName(), "yb" } };
		for (int i = 0; i < routes.length; i++) {
			((RadioButton) choices.getChildAt(i)).setChecked(true);
			assertEquals(routes[i][0], ((RadioButton) choices.getChildAt(i)).getText().toString());
			App.withText(pay.getWindow().getDecorView(), "确定").performClick();
			Intent route = shadowOf(screen).getNextStartedActivity();
			assertEquals(routes[i][1], route.getComponent().getClassName());
			assertEquals(routes[i][2], route.getStringExtra("op"));
			assertEquals("BKA00001", route.getStringExtra("sbch"));
			// Confirming closes the dialog, so it is shown again before the next choice.
			pay.show();
		}

		// The device is given a count and PayTask a paying answer before row 0 is bought.
		App.server().store.serviceCounts.put("BKA00001", 4);
		PayTask.answerPaid(true);
		PaymentActivity alipay = alipay();
		ListView list = (ListView) alipay.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		App.waitFor(alipay::isFinishing);
		int before = App.server().store.grams.size();
		// Stopping and restarting the ECG screen makes it try the upload again; after payment the
		// record reaches state 1 and the server holds one more gram. pay_flag is false again
		// afterwards, though the purchase had set it.
		controller.pause().stop().restart().start().resume();
		App.waitFor(() -> Ecgs.load(id).getGramState() == 1);
		assertEquals(before + 1, App.server().store.grams.size());
		assertFalse(BaseActivity.pay_flag);
	}
}
