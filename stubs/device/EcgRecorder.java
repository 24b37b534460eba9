/*
 * Stand-in for the ECG recorder (a Bluetooth device that cannot be had here). It plays the
 * recorder's side of the serial protocol the app speaks over RFCOMM: commands 55 AA CMD PARAM CHK
 * from the phone, frames 55 AA L TYPE payload CHK back (L = payload length + 1, CHK = XOR of all
 * bytes before it). It answers the ID (1) and version (2) commands, starts sending data frames
 * (type 4: packet index, then 8-bit samples) on command 4, sends the next frame on each ACK
 * (3 0), resends on a NAK (3 1), and ends with the frame whose index is FF. Its samples are an ECG
 * waveform computed from its settings (recorder.properties), not a recording.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class EcgRecorder {
	public final Properties settings = new Properties();

	public EcgRecorder() {
		try {
			settings.load(new InputStreamReader(EcgRecorder.class.getResourceAsStream("recorder.properties"),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String get(String key) {
		return settings.getProperty(key);
	}

	private int number(String key) {
		return Integer.parseInt(get(key));
	}

	/**
	 * The waveform: one beat every 60/heartRate seconds, made of a P wave, a Q dip, the R peak,
	 * an S dip and a T wave around a baseline of 128.
	 */
	public int[] samples() {
		int rate = number("sampleRate");
		int[] samples = new int[rate * number("seconds")];
		double beat = 60.0 / number("heartRate");
		double r = number("amplitude");
		double[][] waves = { { 0.16, 0.025, 0.15 }, { 0.26, 0.010, -0.15 }, { 0.28, 0.012, 1.0 },
				{ 0.30, 0.010, -0.25 }, { 0.50, 0.040, 0.30 } };
		for (int i = 0; i < samples.length; i++) {
			double t = (i / (double) rate) % beat / beat;
			double v = 0;
			for (double[] w : waves) {
				v += w[2] * Math.exp(-Math.pow(t - w[0], 2) / (2 * w[1] * w[1]));
			}
			samples[i] = (int) Math.max(0, Math.min(255, Math.round(128 + r * v)));
		}
		return samples;
	}

	public static byte[] frame(int type, int... payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = 0x55;
		frame[1] = (byte) 0xAA;
		frame[2] = (byte) (payload.length + 1);
		frame[3] = (byte) type;
		for (int i = 0; i < payload.length; i++) {
			frame[4 + i] = (byte) payload[i];
		}
		int chk = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			chk ^= frame[i] & 0xFF;
		}
		frame[frame.length - 1] = (byte) chk;
		return frame;
	}

	private static int[] bytes(String text) {
		int[] payload = new int[text.length()];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = text.charAt(i);
		}
		return payload;
	}

	/**
	 * Talks with the phone until the last frame is acknowledged or the phone goes away.
	 */
	public void serve(InputStream fromPhone, OutputStream toPhone) throws IOException {
		int[] samples = samples();
		int perFrame = number("frameSamples");
		int frames = (samples.length + perFrame - 1) / perFrame;
		int next = -1;
		byte[] last = null;
		while (true) {
			int[] command = new int[5];
			for (int i = 0; i < 5; i++) {
				command[i] = fromPhone.read();
				if (command[i] < 0) {
					return;
				}
			}
			if (command[0] != 0x55 || command[1] != 0xAA || (command[0] ^ command[1] ^ command[2] ^ command[3]) != command[4]) {
				continue;
			}
			byte[] reply = null;
			if (command[2] == 1) {
				reply = frame(1, bytes(get("id")));
			} else if (command[2] == 2) {
				reply = frame(2, bytes(get("version")));
			} else if (command[2] == 4) {
				next = 0;
			} else if (command[2] == 3 && command[3] == 1) {
				reply = last;
			} else if (command[2] == 3 && next > frames) {
				return;
			}
			if (next >= 0 && (command[2] == 4 || command[2] == 3 && command[3] == 0)) {
				if (next == frames) {
					reply = frame(4, new int[] { 0xFF });
				} else {
					int from = next * perFrame;
					int[] payload = new int[Math.min(perFrame, samples.length - from) + 1];
					payload[0] = next % 0xFF;
					System.arraycopy(samples, from, payload, 1, payload.length - 1);
					reply = frame(4, payload);
				}
				next++;
			}
			if (reply != null) {
				toPhone.write(reply);
				toPhone.flush();
				last = reply;
			}
		}
	}
}
