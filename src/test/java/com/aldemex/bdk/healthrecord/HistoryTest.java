/*
 * Checks the health record screens: the cloud history of recordings and how its levels are shown
 * as letters, the state names on the expert analyses, the detail and picture of an analysed
 * recording, the health records with their evaluation form, and that reused list rows are cleared.
 * Most tests start from the home tiles against the test server. Some instead give a screen a JSON
 * array in its data extra, to cover many records at once.
 */
package com.aldemex.bdk.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.analyze.activity.AnalyzeActivity;
import com.aldemex.bdk.analyze.activity.AnalyzeDetailActivity;
import com.aldemex.bdk.analyze.adapter.AnalyzeAdapter;
import com.aldemex.bdk.analyze.bean.AnalyzeBean;
import com.aldemex.bdk.healthrecord.activity.EcgDetailActivity;
import com.aldemex.bdk.healthrecord.activity.EcgHistoryActivity;
import com.aldemex.bdk.healthrecord.activity.EcgPictureActivity;
import com.aldemex.bdk.healthrecord.activity.HealthFormActivity;
import com.aldemex.bdk.healthrecord.activity.HealthRecordActivity;
import com.aldemex.bdk.healthrecord.adapter.HealthRecordAdapter;
import com.aldemex.bdk.healthrecord.bean.RecordBean;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import uk.co.senab.photoview.PhotoView;

@RunWith(BdkTestRunner.class)
public class HistoryTest {

	private JsonObject patient() throws Exception {
		JsonObject account = App.account("hist" + System.nanoTime() % 1000000, "123456");
		account.addProperty("name", "张三");
		App.login(account);
		return account;
	}

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Clicks a home tile, waits until it has started a screen, and returns that screen.
	 */
	private <T extends android.app.Activity> T tile(HomeActivity home, int tile, Class<T> screen) {
		home.findViewById(tile).performClick();
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return App.next(home, screen);
	}

	private static ListView list(android.app.Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Robolectric lays out no list rows unless asked, so the rows are populated before use.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theCloudHistoryListsAnalysedAndStoredRecordings() throws Exception {
		JsonObject account = patient();
		JsonObject analysed = App.upload(account, "h1", 1);
		App.upload(account, "h2", 0);
		// App.upload returns the server's stored gram. Setting its gramState to 1 leaves h3 out of
		// the history, so only h1 and h2 are listed.
		App.upload(account, "h3", 1).addProperty("gramState", 1);
		EcgHistoryActivity history = tile(home(), R.id.health_record, EcgHistoryActivity.class);
		ListView list = list(history);
		assertEquals(2, list.getAdapter().getCount());
		// The analysed recording shows a letter level and its processing time. The stored one
		// shows the cloud label under a state heading in place of a level.
		assertEquals("A", text(list.getChildAt(0), R.id.gramLevel));
		assertEquals(analysed.get("onWatchDoctorProcessTime").getAsString(), text(list.getChildAt(0), R.id.processTime));
		assertEquals("云端存储", text(list.getChildAt(1), R.id.gramLevel));
		assertEquals("处理状态", text(list.getChildAt(1), R.id.label_ecglevel));

		// A second, new patient has no recordings, so the list is hidden and the empty layout
		// shows.
		App.login(patient());
		EcgHistoryActivity empty = tile(home(), R.id.health_record, EcgHistoryActivity.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layout).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void theHistoryKeepsAnalysedAndStoredRecordsAndLettersTheLevels() throws Exception {
		patient();
		StringBuilder data = new StringBuilder("[");
		// Each triple holds gramState, AccessoriesType and gramLevel.
		int[][] records = { { 5, 1, -1 }, { 5, 1, 1 }, { 5, 1, 2 }, { 5, 1, 3 }, { 5, 1, 4 }, { 5, 1, 0 }, { 1, 1, 1 }, { 2, 0, 0 }, { 5, 2, 1 } };
		for (int[] r : records) {
			data.append(data.length() > 1 ? "," : "").append("{\"gramState\":").append(r[0]).append(",\"AccessoriesType\":")
					.append(r[1]).append(",\"gramLevel\":").append(r[2]).append(",\"UploadTime\":\"2026-12-16 10:00:00\"}");
		}
		EcgHistoryActivity history = Robolectric.buildActivity(EcgHistoryActivity.class,
				new Intent().putExtra("data", data + "]")).setup().get();
		ListView list = list(history);
		// Only gramState 5 with type 1 and gramState 2 with type 0 are kept, so {1,1,1} and
		// {5,2,1} are dropped and 9 records give 7 rows. Level -1 becomes E, 1 to 4 become A to D,
		// and 0 becomes empty. The stored record shows the cloud label.
		String[] levels = { "E", "A", "B", "C", "D", "", "云端存储" };
		assertEquals(levels.length, list.getAdapter().getCount());
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], text(list.getChildAt(i), R.id.gramLevel));
		}
		// Analysed rows carry the level heading, unlike the state heading on stored rows.
		assertEquals("心电等级", text(list.getChildAt(0), R.id.label_ecglevel));
	}

	@Test
	public void theAnalysesNameTheirStates() throws Exception {
		patient();
		StringBuilder data = new StringBuilder("[");
		for (int state : new int[] { 1, 2, 5, 6, 8 }) {
			data.append(data.length() > 1 ? "," : "").append("{\"gramState\":").append(state).append("}");
		}
		AnalyzeActivity analyses = Robolectric.buildActivity(AnalyzeActivity.class, new Intent().putExtra("data", data + "]")).setup().get();
		ListView list = list(analyses);
		// States 1, 2, 5, 6 and 8 are named in that order. The id column shows each row's number,
		// counting from 1.
		String[] texts = { "待值诊诊断", "待健康管理员处理", "已完成", "待专家诊断", "作废" };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], text(list.getChildAt(i), R.id.hospital));
			assertEquals(String.valueOf(i + 1), text(list.getChildAt(i), R.id.physicalexamid));
		}
	}

	@Test
	public void anAnalysedRecordingShowsItsDetailAndItsPicture() throws Exception {
		JsonObject gram = App.upload(patient(), "d1", 1);
		EcgHistoryActivity history = tile(home(), R.id.health_record, EcgHistoryActivity.class);
		ListView list = list(history);
		list.performItemClick(list.getChildAt(0), 0, 0);
		EcgDetailActivity detail = App.next(history, EcgDetailActivity.class);
		assertEquals(gram.get("onWatchDoctorResult").getAsString(), text(detail.getWindow().getDecorView(), R.id.doctorresult));
		// The detail shows the doctor's result, the processed state and the patient's name.
		assertEquals("已处理", text(detail.getWindow().getDecorView(), R.id.gramstate));
		assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.custom_name));
		detail.findViewById(R.id.gram_ll).performClick();
		EcgPictureActivity picture = App.next(detail, EcgPictureActivity.class);
		PhotoView photo = (PhotoView) picture.findViewById(R.id.photoview);
		// The picture loads in the background, so the test waits for a drawable.
		App.waitFor(() -> photo.getDrawable() != null);
		// The drawable takes the size of the picture the test server returns.
		assertEquals(256, photo.getDrawable().getIntrinsicWidth());
		assertEquals(2000, photo.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void aPictureTheServerCannotDrawIsRefused() throws Exception {
		patient();
		// A gram id the server cannot draw ends in a failure toast.
		Robolectric.buildActivity(EcgPictureActivity.class, new Intent().putExtra("data", "99999")).setup();
		assertEquals("心电图请求失败", App.awaitToast());
	}

	@Test
	public void healthRecordsOpenTheirEvaluationForm() throws Exception {
		JsonObject account = patient();
		JsonArray exams = (JsonArray) JsonParser.parseString("[{\"physicalexamid\":\"T1\",\"hospital\":\"市医院\",\"examTime\":\"2026-11-01\","
				+ "\"doctorSuggest\":\"多运动\",\"actuality\":\"良好\",\"pulse\":\"72\",\"systaltic\":\"120\",\"diastolic\":\"80\"}]");
		// Exams are stored per login name on the test server.
		App.server().store.exams.put(account.get("loginName").getAsString(), exams);
		HomeActivity home = home();
		EcgHistoryActivity history = tile(home, R.id.health_record, EcgHistoryActivity.class);
		// The right button opens a popup menu whose first item leads to the health records.
		history.findViewById(R.id.right_imgbtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The records screen is started from home, so it is read from home's started activities.
		HealthRecordActivity records = App.next(home, HealthRecordActivity.class);
		ListView list = list(records);
		assertEquals("市医院", text(list.getChildAt(0), R.id.hospital));
		ConnectivityManager connectivity = (ConnectivityManager) records.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// With no active network, the click shows no progress dialog. The saved network info is
		// put back before the next click.
		network.setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(BaseActivity.progressDialog.isShowing());
		network.setActiveNetworkInfo(connected);
		list.performItemClick(list.getChildAt(0), 0, 0);
		App.waitFor(() -> shadowOf(records).peekNextStartedActivity() != null);
		HealthFormActivity form = App.next(records, HealthFormActivity.class);
		// The form shows the patient's sex and the exam's hospital in five sections, the first of
		// which holds the pulse.
		assertEquals("男", text(form.getWindow().getDecorView(), R.id.form_sex));
		assertEquals("市医院", text(form.getWindow().getDecorView(), R.id.form_hospital));
		ListView sections = list(form);
		assertEquals(5, sections.getAdapter().getCount());
		assertTrue(text(sections.getChildAt(0), R.id.pulse).contains("72"));
		form.findViewById(R.id.surgery).performClick();
		// The jump to the surgery section is posted to the looper, so the looper is run before the
		// selection is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, sections.getSelectedItemPosition());
	}

	@Test
	public void aReusedRowShowsNothingOfTheRecordBefore() {
		RecordBean[] records = { new RecordBean(), new RecordBean() };
		records[0].setHospital("市医院");
		HealthRecordAdapter recordAdapter = new HealthRecordAdapter(java.util.Arrays.asList(records), RuntimeEnvironment.getApplication());
		View row = recordAdapter.getView(0, null, null);
		// Binding the second, empty record into the first row's view must clear the hospital text
		// left from the first record.
		recordAdapter.getView(1, row, null);
		assertEquals("", text(row, R.id.hospital));

		AnalyzeBean[] analyses = { new AnalyzeBean(), new AnalyzeBean() };
		analyses[0].setGramState(5);
		analyses[0].setExpertName("王医生");
		AnalyzeAdapter adapter = new AnalyzeAdapter(java.util.Arrays.asList(analyses), RuntimeEnvironment.getApplication());
		View analysis = adapter.getView(0, null, null);
		// For analyses, examTime holds the expert name and hospital the state text, as the last
		// test shows. Both must be cleared when the view is reused.
		adapter.getView(1, analysis, null);
		assertEquals("", text(analysis, R.id.examTime));
		assertEquals("", text(analysis, R.id.hospital));
	}

	@Test
	public void expertAnalysesAreListedWithTheirStateAndShownOneAtATime() throws Exception {
		JsonObject gram = App.upload(patient(), "z1", 1);
		HomeActivity home = home();
		AnalyzeActivity analyses = tile(home, R.id.consultation, AnalyzeActivity.class);
		ListView list = list(analyses);
		// The hospital field holds the state name and the examTime field the expert name.
		assertEquals("已完成", text(list.getChildAt(0), R.id.hospital));
		assertEquals("王医生", text(list.getChildAt(0), R.id.examTime));
		list.performItemClick(list.getChildAt(0), 0, 0);
		AnalyzeDetailActivity detail = App.next(analyses, AnalyzeDetailActivity.class);
		assertNotNull(detail);
		assertEquals(gram.get("onWatchDoctorResult").getAsString(), text(detail.getWindow().getDecorView(), R.id.result));
		// The detail shows the doctor's result and the patient's sex.
		assertEquals("男", text(detail.getWindow().getDecorView(), R.id.sex));
	}
}
