/*
 * These tests check the phone's side of the ECG recorder protocol and the rules for stored
 * recordings. keeping() collects copies of the messages the Bluetooth threads post. One test runs
 * ConBluzThread against a recorder installed in RecorderShadows.nearby, and another runs
 * ProcessReadThread over a shadow socket, feeding it frames from EcgRecorder.frame and reading
 * back the bytes the phone writes. The last two use the Ecgs helper and DataHelper to check the
 * cap on kept recordings and that a refused upload can be sent again.
 */
package com.aldemex.bdk.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldemex.bdk.App;
import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.RecorderShadows;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.ecgMeasurement.activity.EcgserverActivity;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.aldemex.bdk.ecgMeasurement.bluz.ConBluzThread;
import com.aldemex.bdk.ecgMeasurement.bluz.ProcessReadThread;

import device.EcgRecorder;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(BdkTestRunner.class)
public class EcgRulesTest {

	/** A handler on the UI thread that keeps each message the phone's threads send it. */
	private static Handler keeping(List<Message> messages) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A Looper recycles each Message after handleMessage returns, so a copy is kept
				// instead of the original.
				messages.add(Message.obtain(msg));
			}
		};
	}

	@Test
	public void aFrameWithABadCheckByteIsRefusedAndSentAgain() {
		// The counter is a one-element array so the anonymous stream can change it. It counts
		// frames whose fourth byte is 4.
		final int[] frames = { 0 };
		RecorderShadows.nearby = new EcgRecorder() {
			@Override
			public void serve(InputStream fromPhone, OutputStream toPhone) throws IOException {
				super.serve(fromPhone, new FilterOutputStream(toPhone) {
					@Override
					public void write(byte[] frame) throws IOException {
						// the first data frame arrives with its check byte spoiled
						if (frame[3] == 4 && frames[0]++ == 0) {
							// The frame is cloned so the recorder's own buffer is left unchanged.
							// Only the low bit of the last byte is flipped.
							frame = frame.clone();
							frame[frame.length - 1] ^= 0x01;
						}
						out.write(frame);
					}
				});
			}
		};
		List<Message> messages = new ArrayList<Message>();
		Handler handler = keeping(messages);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		new ConBluzThread(adapter.getRemoteDevice(RecorderShadows.nearby.get("address")), adapter, handler).start();
		App.waitFor(() -> messages.stream().anyMatch(m -> m.what == 6));
		String ecg = messages.stream().filter(m -> m.what == 6).findFirst().get().getData().getString("device_ecg");
		// Every sample must arrive despite the spoiled frame, and the counter above 1 shows that
		// the frame was sent again.
		assertEquals(RecorderShadows.nearby.samples().length, ecg.split(",").length);
		assertTrue(frames[0] > 1);
		assertTrue(messages.stream().anyMatch(m -> m.what == 4 && m.getData().getString("device_chuanhao").startsWith("66,75,65,")));
	}

	/**
	 * Reads count bytes and writes each as two uppercase hex digits. read() blocks until a byte
	 * arrives, and an end of stream would show as FFFFFFFF.
	 */
	private static String read(InputStream phone, int count) throws IOException {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < count; i++) {
			hex.append(String.format("%02X", phone.read()));
		}
		return hex.toString();
	}

	@Test
	public void framesOfOtherTypesAreSkippedAndALaterVersionAsksForTheNextPacket() throws Exception {
		List<Message> messages = new ArrayList<Message>();
		Handler handler = keeping(messages);
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		OutputStream device = shadowOf(socket).getInputStreamFeeder();
		InputStream phone = shadowOf(socket).getOutputStreamSink();
		new ProcessReadThread(socket, handler).start();
		device.write(EcgRecorder.frame(3, 0));
		// A frame of type 3 comes first and must be skipped. The type 1 frame's payload then
		// arrives as its decimal byte values, each followed by a comma.
		device.write(EcgRecorder.frame(1, 'B', 'K'));
		App.waitFor(() -> messages.stream().anyMatch(m -> m.what == 4));
		assertEquals("66,75,", messages.get(0).getData().getString("device_chuanhao"));
		// Each reply the phone writes is five bytes, so two replies are ten hex digits.
		assertEquals("55AA0300FC" + "55AA0200FD", read(phone, 10));
		device.write(EcgRecorder.frame(2, '2', '1'));
		assertEquals("55AA0300FC" + "55AA0400FB", read(phone, 10));
		device.write(EcgRecorder.frame(4, 0, 120, 130));
		// The type 4 frame gets only one five-byte reply. The next version frame gets a second
		// reply that differs from the earlier one in its last two bytes.
		assertEquals("55AA0300FC", read(phone, 5));
		device.write(EcgRecorder.frame(2, '2', '1'));
		assertEquals("55AA0300FC" + "55AA0401FA", read(phone, 10));
		device.write(EcgRecorder.frame(4, 0xFF));
		App.waitFor(() -> messages.stream().anyMatch(m -> m.what == 6));
		// The samples of the first type 4 frame arrive without its leading 0 byte, which gives
		// "120,130,". The 0xFF frame closes the recording.
		assertEquals("120,130,", messages.stream().filter(m -> m.what == 6).findFirst().get().getData().getString("device_ecg"));
	}

	@Test
	public void atMostTenRecordingsAreKeptForAName() throws Exception {
		Ecgs.patient("BKA00001");
		// Eleven recordings are made under the same name. Only ten are kept, and the first one is
		// dropped.
		int first = Ecgs.record(2);
		for (int i = 0; i < 10; i++) {
			Ecgs.record(2);
		}
		List<EcgData> kept = new DataHelper(RuntimeEnvironment.getApplication()).GetEcgDataList(MyApplication.userbean.getLoginName());
		assertEquals(10, kept.size());
		assertTrue(kept.stream().noneMatch(d -> d.getId() == first));
		assertEquals(MyApplication.userbean.getLoginName(), kept.get(0).getUploadaccount());
	}

	@Test
	public void aRefusedUploadCanBeSentAgain() throws Exception {
		Ecgs.patient("BKA00001");
		EcgData empty = new EcgData();
		empty.setName(MyApplication.userbean.getLoginName());
		empty.setUploadaccount(MyApplication.userbean.getLoginName());
		empty.setGramData("");
		empty.setGramState(2);
		empty.setLocalGramId("empty");
		DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());
		// A recording with empty gram data and state 2 is saved, then its screen is opened and
		// paused before save is clicked.
		int id = helper.SaveEcgDataInfo(empty);
		EcgserverActivity screen = Ecgs.open(id, 2);
		Ecgs.pause();
		screen.findViewById(R.id.ecgsave).performClick();
		assertEquals("数据发送失败，请重新发送", App.awaitToast());
		// After the failure toast, the save button stays enabled and the stored state stays 2.
		assertTrue(screen.findViewById(R.id.ecgsave).isEnabled());
		assertEquals(2, Ecgs.load(id).getGramState());
	}
}
