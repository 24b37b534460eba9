/*
 * Checks the Bluetooth side of the start screen. A pairing request from an unknown device is
 * ignored, and a nearby recorder is found, paired and read, with its data stored and drawn and a
 * new row made for each session. RecorderShadows.nearby decides whether a simulated recorder
 * answers the search, so each test sets it before building the screen.
 */
package com.aldemex.bdk.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.RecorderShadows;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.ecgMeasurement.activity.EcgStartActivity;
import com.aldemex.bdk.ecgMeasurement.activity.EcgserverActivity;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.aldemex.bdk.ecgMeasurement.bluz.DrawHeart;

import device.EcgRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BdkTestRunner.class)
public class ReceiveTest {

	/** Taps the middle of the search view, as a finger would. */
	static void tapSearch(EcgStartActivity start) {
		View search = start.findViewById(R.id.start_ecg);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent; the search starts on it without a matching up event.
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, search.getWidth() / 2f, search.getHeight() / 2f, 0));
	}

	@Test
	public void aPairingRequestFromAnotherDeviceIsNotConfirmed() throws Exception {
		App.login(App.account("pair" + System.nanoTime() % 100000, "123456"));
		// With no recorder nearby, the stranger below is the only device involved.
		RecorderShadows.nearby = null;
		EcgStartActivity start = Robolectric.buildActivity(EcgStartActivity.class).setup().get();
		BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		start.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger));
		// Runs the queued broadcast so the screen's receiver handles it before the check.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// No PIN was set, so the screen left the stranger's request unanswered.
		assertNull(shadowOf(stranger).getPin());
	}

	@Test
	public void aRecordingIsFoundPairedReceivedSavedAndDrawn() throws Exception {
		App.login(App.account("ecg" + System.nanoTime() % 100000, "123456"));
		EcgRecorder recorder = new EcgRecorder();
		RecorderShadows.nearby = recorder;
		EcgStartActivity start = Robolectric.buildActivity(EcgStartActivity.class).setup().get();
		tapSearch(start);
		App.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		EcgserverActivity server = App.next(start, EcgserverActivity.class);

		SharedPreferences device = start.getSharedPreferences("bundleMacAndCh", Context.MODE_PRIVATE);
		// The device number is stored as comma-separated char codes, the way Ecgs.patient writes
		// it, and pareScxh turns it back into the number.
		assertEquals("BKA00001", CommonUtil.pareScxh(device.getString("chstr", "")));
		assertEquals(recorder.get("address"), device.getString("macstr", ""));
		int gramsid = server.getIntent().getBundleExtra("data").getInt("gramsid");
		EcgData saved = new DataHelper(server).getEntityById(gramsid);
		// A freshly received recording is saved in state 2, the unsent state that Ecgs.record(2)
		// also uses.
		assertEquals(2, saved.getGramState());
		// Samples are stored as a comma-separated string with one value per sample. Checking index
		// 100 tests their order as well as their count.
		assertEquals(recorder.samples().length, saved.getGramData().split(",").length);
		assertEquals(recorder.samples()[100], Integer.parseInt(saved.getGramData().split(",")[100]));
		assertEquals(recorder.samples().length, ((DrawHeart) server.findViewById(R.id.myView)).getList().size());

		EcgStartActivity again = Robolectric.buildActivity(EcgStartActivity.class).setup().get();
		tapSearch(again);
		App.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// A second session saves a new row, and its id comes right after the first.
		assertEquals(gramsid + 1, App.next(again, EcgserverActivity.class).getIntent().getBundleExtra("data").getInt("gramsid"));
	}
}
