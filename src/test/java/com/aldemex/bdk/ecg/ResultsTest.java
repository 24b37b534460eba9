/*
 * Checks how doctors' results reach the patient: the badge counts on the diagnosis buttons, the
 * results list fetched from the server and kept afterwards, listener removal on destroy, the login
 * redirect and the results popup. Results are made by uploading a recording in state 1 through
 * App.upload. That call returns the server's stored gram, so a test can read or change it in
 * App.server().store.
 */
package com.aldemex.bdk.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.ecgMeasurement.activity.DialogActivity;
import com.aldemex.bdk.ecgMeasurement.activity.EcgStartActivity;
import com.aldemex.bdk.ecgMeasurement.activity.EcgdataActivity;
import com.aldemex.bdk.ecgMeasurement.activity.ExpertResults;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.receiver.JMsgReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BdkTestRunner.class)
public class ResultsTest {

	/**
	 * Returns the doctor's result text for the uploaded gram, so assertions can look for it on
	 * screen.
	 */
	private String analysed(JsonObject account, String localgramid) throws Exception {
		return App.upload(account, localgramid, 1).get("onWatchDoctorResult").getAsString();
	}

	/**
	 * The badge is the second child of the button's parent frame.
	 */
	private static View badge(View button) {
		android.view.ViewGroup frame = (android.view.ViewGroup) button.getParent();
		return frame.getChildAt(1);
	}

	@Test
	public void newResultsShowTheirCountOnTheDiagnosisButtons() throws Exception {
		JsonObject account = Ecgs.patient("BKA00001");
		analysed(account, "a1");
		analysed(account, "a2");
		EcgStartActivity start = Robolectric.buildActivity(EcgStartActivity.class).setup().get();
		View startBadge = badge(start.findViewById(R.id.zhenduan));
		// Counts load in the background, so the test waits for the badge to show before reading
		// it.
		App.waitFor(() -> startBadge.getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) startBadge).getText().toString());
		EcgdataActivity list = Robolectric.buildActivity(EcgdataActivity.class).setup().get();
		View listBadge = badge(list.findViewById(R.id.zhenduan));
		App.waitFor(() -> listBadge.getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) listBadge).getText().toString());
	}

	@Test
	public void expertResultsAreFetchedMarkedReadKeptAndListed() throws Exception {
		JsonObject account = Ecgs.patient("BKA00001");
		String result = analysed(account, "r1");
		ExpertResults results = Robolectric.buildActivity(ExpertResults.class).setup().get();
		ListView list = (ListView) results.findViewById(R.id.result_list);
		// One result gives three adapter rows, with the result at row 1. Waiting for more than two
		// rows means the fetch has finished.
		App.waitFor(() -> list.getAdapter().getCount() > 2);
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		assertEquals(result, ((TextView) row.findViewById(R.id.expertResult_diag)).getText().toString());
		// Opening the results marks the fetched gram as read on the server. After that the server
		// hands out an empty array.
		App.waitFor(() -> App.server().store.grams.get(App.server().store.grams.size() - 1).get("appRead").getAsBoolean());
		assertEquals("[]", App.post("/apps/accessories!getExpertResult.action", "customerId=" + account.get("userid").getAsString()));

		ExpertResults again = Robolectric.buildActivity(ExpertResults.class).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.result_list);
		// Waits a full second of wall time so a late fetch would have shown. The three rows that
		// remain come from what the screen kept, because the server now returns nothing.
		long end = System.currentTimeMillis() + 1000;
		App.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(3, kept.getAdapter().getCount());
	}

	@Test
	public void aResultThatCannotBeReadKeepsTheOnesBeforeIt() throws Exception {
		JsonObject account = Ecgs.patient("BKA00001");
		String result = analysed(account, "g1");
		analysed(account, "g2");
		// Setting gramAccessories on the newest gram makes that result unreadable. The earlier
		// result must still appear at row 1.
		App.server().store.grams.get(App.server().store.grams.size() - 1).addProperty("gramAccessories", "g2");
		ExpertResults results = Robolectric.buildActivity(ExpertResults.class).setup().get();
		ListView list = (ListView) results.findViewById(R.id.result_list);
		App.waitFor(() -> list.getAdapter().getCount() > 2);
		shadowOf(list).populateItems();
		assertEquals(result, ((TextView) list.getChildAt(1).findViewById(R.id.expertResult_diag)).getText().toString());
	}

	@Test
	public void closedScreensStopListeningForResults() throws Exception {
		Ecgs.patient("BKA00001");
		// Clears the static listener lists so that only these three screens are counted.
		JMsgReceiver.newExpertResultEvent.clear();
		JMsgReceiver.cancelResultEvent.clear();
		Robolectric.buildActivity(EcgStartActivity.class).setup().destroy();
		Robolectric.buildActivity(EcgdataActivity.class).setup().destroy();
		Robolectric.buildActivity(ExpertResults.class).setup().destroy();
		// Both lists end empty, so each screen removes what it added when it is destroyed.
		assertTrue(JMsgReceiver.newExpertResultEvent.isEmpty());
		assertTrue(JMsgReceiver.cancelResultEvent.isEmpty());
	}

	@Test
	public void loggedOutTheResultsAskForALogin() throws Exception {
		App.login(null);
		ExpertResults results = Robolectric.buildActivity(ExpertResults.class).setup().get();
		LoginActivity login = App.next(results, LoginActivity.class);
		// The login screen receives the name of the results screen that asked for it.
		assertEquals("ExpertResults", login.getIntent().getStringExtra("action"));
	}

	@Test
	public void theDiagnosisPopupListsTheResultsItIsHanded() throws Exception {
		Ecgs.patient("BKA00001");
		String data = "[{\"gramid\":\"9\",\"GramAccessories\":\"9\",\"ExpertResult\":\"窦性心律\",\"ExpertProcessTime\":\"2026-12-16 11:00:00\","
				+ "\"OnWatchDoctorProcessTime\":\"2026-12-16 11:00:00\",\"localgramid\":\"x\"}]";
		// The popup receives its results as a JSON array string in the data extra and shows them
		// in a dialog.
		DialogActivity popup = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("data", data)).setup().get();
		ListView list = (ListView) App.dialog().findViewById(R.id.ListView);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		// The name column shows the logged-in user's login name; the data itself carries no name.
		assertEquals(com.aldemex.bdk.MyApplication.userbean.getLoginName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("窦性心律", ((TextView) row.findViewById(R.id.expertResult)).getText().toString());
		App.dialog().findViewById(R.id.close_button).performClick();
		// Closing the dialog also finishes the activity that hosts it.
		assertTrue(popup.isFinishing());
	}
}
