/*
 * Checks sending a local recording from the recording screen. It covers use of the patient's
 * service count, the answers for low, used-up, overdrawn and unregistered counts, saving to the
 * cloud only, and the real-name check. Each send opens the screen in operatemsg mode 2, confirms
 * with the "是" dialog button and reads the toast that follows.
 */
package com.aldemex.bdk.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.ecgMeasurement.activity.EcgdataActivity;
import com.aldemex.bdk.ecgMeasurement.activity.EcgserverActivity;
import com.aldemex.bdk.login.activity.PersonalDtailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BdkTestRunner.class)
public class SendTest {

	private EcgserverActivity transmit(int id) throws InterruptedException {
		EcgserverActivity screen = Ecgs.open(id, 2);
		// Without the pause, the transmit click would fall within the screen's tap guard and be
		// ignored.
		Ecgs.pause();
		// Earlier toasts are dropped so awaitToast sees only the result of this send.
		App.clearToasts();
		screen.findViewById(R.id.transmit).performClick();
		return screen;
	}

	@Test
	public void sentForAnalysisItUsesAServiceAndTheDoctorAnswers() throws Exception {
		JsonObject account = Ecgs.patient("BKA00001");
		App.server().store.serviceCounts.put("BKA00001", 5);
		int id = Ecgs.record(2);
		transmit(id);
		App.tapInDialog("是");
		assertEquals("发送成功等待医生分析建议短信", App.awaitToast());
		// Locally the recording moves to state 1 and one service is used, 5 down to 4. The server
		// stores the gram under the user's id in state 5.
		assertEquals(1, Ecgs.load(id).getGramState());
		assertEquals(4, (int) App.server().store.serviceCounts.get("BKA00001"));
		JsonObject gram = App.server().store.grams.get(App.server().store.grams.size() - 1);
		assertEquals(account.get("userid").getAsString(), gram.get("userid").getAsString());
		assertEquals(5, gram.get("gramState").getAsInt());

		transmit(id);
		App.tapInDialog("是");
		// A second send of the same row is refused as already uploaded.
		assertEquals("此心电图已上传", App.awaitToast());
	}

	@Test
	public void withNoRealNameThePersonalDetailsComeFirst() throws Exception {
		Ecgs.patient("BKA00001");
		// A user whose name is "未知" counts as having no real name, so the personal details screen
		// opens in place of the confirm dialog.
		com.aldemex.bdk.MyApplication.userbean = new com.google.gson.Gson().fromJson("{\"name\":\"未知\",\"loginName\":\"x\"}",
				com.aldemex.bdk.login.bean.UserBean.class);
		EcgserverActivity screen = transmit(Ecgs.record(2));
		App.next(screen, PersonalDtailsActivity.class);
	}

	@Test
	public void theServiceCountDecidesWhatHappens() throws Exception {
		Ecgs.patient("BKA00001");
		App.server().store.serviceCounts.put("BKA00001", 2);
		transmit(Ecgs.record(2));
		App.tapInDialog("是");
		// With 2 services left, the user is warned with the remaining count before the send goes
		// ahead.
		App.waitFor(() -> App.dialog() != null && App.withText(App.dialog().getWindow().getDecorView(), "您的服务次数仅剩2次,请尽快充值") != null);
		App.tapInDialog("确定");
		assertEquals("发送成功等待医生分析建议短信", App.awaitToast());

		App.server().store.serviceCounts.put("BKA00001", 0);
		transmit(Ecgs.record(2));
		App.tapInDialog("是");
		// At 0 the user is offered one overdraft. Confirming sends the recording and leaves the
		// count at -1.
		App.waitFor(() -> App.dialog() != null && App.withText(App.dialog().getWindow().getDecorView(), "您的服务次数已用完，请尽快充值，确定透支一次吗？") != null);
		App.tapInDialog("确定");
		assertEquals("发送成功等待医生分析建议短信", App.awaitToast());
		assertEquals(-1, (int) App.server().store.serviceCounts.get("BKA00001"));

		transmit(Ecgs.record(2));
		App.tapInDialog("是");
		// Below zero the send is refused and a dialog for choosing a payment method appears.
		assertEquals("您的服务次数已用完，请充值", App.awaitToast());
		assertTrue(App.withText(App.dialog().getWindow().getDecorView(), "请选择支付方式") != null);

		// Rebinding to a device number the server does not know makes the upload refused.
		Ecgs.patient("BKA99999");
		transmit(Ecgs.record(2));
		App.tapInDialog("是");
		assertEquals("您当前使用的卡片未注册，暂时不能上传心电图！", App.awaitToast());
	}

	@Test
	public void savedToTheCloudOnlyNoServiceIsUsedAndNotSendingGoesToTheList() throws Exception {
		Ecgs.patient("BKA00001");
		App.server().store.serviceCounts.put("BKA00001", 3);
		int id = Ecgs.record(2);
		EcgserverActivity screen = Ecgs.open(id, 2);
		Ecgs.pause();
		screen.findViewById(R.id.ecgsave).performClick();
		assertEquals("云端存储成功", App.awaitToast());
		// Saving to the cloud sets local state 0 and leaves the count at 3.
		assertEquals(0, Ecgs.load(id).getGramState());
		assertEquals(3, (int) App.server().store.serviceCounts.get("BKA00001"));

		screen.findViewById(R.id.notransmit).performClick();
		// Choosing not to send leads to the local list.
		App.next(screen, EcgdataActivity.class);
	}
}
