package com.aldemex.bdk.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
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

@RunWith(BdkTestRunner.class)
public class EcgRulesTest {

	@Test
	public void aFrameWithABadCheckByteIsRefusedAndSentAgain() {
		final int[] frames = { 0 };
		RecorderShadows.nearby = new EcgRecorder() {
			@Override
			public void serve(InputStream fromPhone, OutputStream toPhone) throws IOException {
				super.serve(fromPhone, new FilterOutputStream(toPhone) {
					@Override
					public void write(byte[] frame) throws IOException {
						// the first data frame arrives with its check byte spoiled
						if (frame[3] == 4 && frames[0]++ == 0) {
							frame = frame.clone();
							frame[frame.length - 1] ^= 0x01;
						}
						out.write(frame);
					}
				});
			}
		};
		List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		new ConBluzThread(adapter.getRemoteDevice(RecorderShadows.nearby.get("address")), adapter, handler).start();
		App.waitFor(() -> messages.stream().anyMatch(m -> m.what == 6));
		String ecg = messages.stream().filter(m -> m.what == 6).findFirst().get().getData().getString("device_ecg");
		assertEquals(RecorderShadows.nearby.samples().length, ecg.split(",").length);
		assertTrue(frames[0] > 1);
		assertTrue(messages.stream().anyMatch(m -> m.what == 4 && m.getData().getString("device_chuanhao").startsWith("66,75,65,")));
	}

	@Test
	public void atMostTenRecordingsAreKeptForAName() throws Exception {
		Ecgs.patient("BKA00001");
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
		int id = helper.SaveEcgDataInfo(empty);
		EcgserverActivity screen = Ecgs.open(id, 2);
		Ecgs.pause();
		screen.findViewById(R.id.ecgsave).performClick();
		assertEquals("数据发送失败，请重新发送", App.awaitToast());
		assertTrue(screen.findViewById(R.id.ecgsave).isEnabled());
		assertEquals(2, Ecgs.load(id).getGramState());
	}
}
