package com.aldemex.bdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import device.EcgRecorder;

/**
 * Puts the recorder stand-in (stubs/device) within the phone's reach through Robolectric's
 * Bluetooth shadows: discovery finds it, bonding needs its PIN, and an RFCOMM socket to it talks
 * with it. Registered in robolectric.properties.
 */
public class RecorderShadows {
	/** The recorder in reach, or null. */
	public static EcgRecorder nearby;

	static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(nearby.get("address"));
	}

	private static void broadcast(String action, BluetoothDevice device) {
		Intent intent = new Intent(action);
		if (device != null) {
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/**
	 * What the phone writes, read as a radio link would: a Java pipe refuses a read once the
	 * thread that last wrote has ended, though another of the phone's threads writes next, so the
	 * read waits for it instead (30 s at most).
	 */
	static InputStream patient(PipedInputStream sink) {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				long end = System.currentTimeMillis() + 30000;
				while (true) {
					try {
						return sink.read();
					} catch (IOException e) {
						if (System.currentTimeMillis() > end || !"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) {
							throw e;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException interrupted) {
							throw e;
						}
					}
				}
			}
		};
	}

	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {

		@Implementation
		protected boolean startDiscovery() {
			boolean started = super.startDiscovery();
			broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
			if (nearby != null) {
				BluetoothDevice device = device();
				shadowOf(device).setName(nearby.get("name"));
				broadcast(BluetoothDevice.ACTION_FOUND, device);
			}
			return started;
		}
	}

	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {

		private boolean isRecorder() {
			return nearby != null && nearby.get("address").equals(device().getAddress()) && this == shadowOf(device());
		}

		@Implementation
		protected boolean createBond() {
			if (isRecorder() && Arrays.equals(getPin(), nearby.get("pin").getBytes(StandardCharsets.UTF_8))) {
				setBondState(BluetoothDevice.BOND_BONDED);
				broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device());
				return true;
			}
			return false;
		}

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// A socket of its own for each connection, as a phone gives (the shadow hands out one shared socket).
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			final EcgRecorder recorder = nearby;
			if (isRecorder()) {
				Thread thread = new Thread(() -> {
					try {
						recorder.serve(patient(shadowOf(socket).getOutputStreamSink()), shadowOf(socket).getInputStreamFeeder());
					} catch (IOException e) {
						// the phone went away
					}
				});
				thread.setDaemon(true);
				thread.start();
			}
			return socket;
		}
	}
}
