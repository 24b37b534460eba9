/*
 * Checks the local recordings list screen: the state label on each row, opening a recording by a
 * tap or by the context menu, and deleting one. Recordings are written to the phone database
 * through Ecgs before the list is built, so the list reads them when it is created.
 */
package com.aldemex.bdk.ecg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.ecgMeasurement.activity.EcgdataActivity;
import com.aldemex.bdk.ecgMeasurement.activity.EcgserverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(BdkTestRunner.class)
public class LocalListTest {

	/**
	 * Calls the context-menu handler directly instead of making a real long press. The menu info
	 * carries the row view and uses the position as both position and id. Item 1 opens the
	 * recording and item 2 deletes it, as the tests below show.
	 */
	private void longPress(EcgdataActivity list, int position, int item) {
		ListView rows = (ListView) list.findViewById(R.id.ListView02);
		View row = rows.getChildAt(position);
		list.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		});
	}

	private EcgdataActivity open() {
		EcgdataActivity list = Robolectric.buildActivity(EcgdataActivity.class).setup().get();
		// Robolectric lays out no list rows by itself, so without this getChildAt would return
		// null.
		shadowOf((ListView) list.findViewById(R.id.ListView02)).populateItems();
		return list;
	}

	@Test
	public void theRowsShowTheirStatesAndOpenTheirRecording() throws Exception {
		Ecgs.patient("BKA00001");
		int requested = Ecgs.record(1);
		Ecgs.record(0);
		int unsent = Ecgs.record(2);
		EcgdataActivity list = open();
		ListView rows = (ListView) list.findViewById(R.id.ListView02);
		assertEquals(3, rows.getAdapter().getCount());
		// Rows come newest first: the state 2 recording, inserted last, is row 0, and the state 1
		// recording, inserted first, is row 2.
		assertEquals("未发送", ((TextView) rows.getChildAt(0).findViewById(R.id.send)).getText().toString());
		assertEquals("云端存储", ((TextView) rows.getChildAt(1).findViewById(R.id.send2)).getText().toString());
		assertEquals("请求执诊", ((TextView) rows.getChildAt(2).findViewById(R.id.send2)).getText().toString());

		rows.performItemClick(rows.getChildAt(2), 2, 2);
		EcgserverActivity screen = App.next(list, EcgserverActivity.class);
		assertEquals(requested, screen.getIntent().getBundleExtra("data").getInt("gramsid"));
		// A recording already sent for a doctor's request cannot be transmitted again. The unsent
		// one checked below can.
		assertEquals(false, screen.findViewById(R.id.transmit).isEnabled());

		// A second list is built for the long press, so the screen it starts is read apart from
		// the first list's.
		EcgdataActivity again = open();
		longPress(again, 0, 1);
		screen = App.next(again, EcgserverActivity.class);
		assertEquals(unsent, screen.getIntent().getBundleExtra("data").getInt("gramsid"));
		assertEquals(true, screen.findViewById(R.id.transmit).isEnabled());
	}

	@Test
	public void aLongPressDeletesARecording() throws Exception {
		Ecgs.patient("BKA00001");
		int kept = Ecgs.record(0);
		Ecgs.record(2);
		EcgdataActivity list = open();
		// Row 0 is the state 2 recording, the newer of the two, so the state 0 one is the one
		// kept.
		longPress(list, 0, 2);
		assertEquals("删除成功", App.toast());
		java.util.List<com.aldemex.bdk.ecgMeasurement.bean.EcgData> left = new com.aldemex.bdk.common.DataHelper(list)
				.GetEcgDataList(com.aldemex.bdk.MyApplication.userbean.getLoginName());
		assertEquals(1, left.size());
		assertEquals(kept, left.get(0).getId());
		// After the delete the adapter is refreshed as well as the database.
		assertEquals(1, ((ListView) list.findViewById(R.id.ListView02)).getAdapter().getCount());
	}
}
