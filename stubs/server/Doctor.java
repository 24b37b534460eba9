/*
 * The stub server's doctor: reads an ECG sent for analysis and writes the result, the level
 * (1 to 3, A to C) and the time. It finds the R waves, the peaks well above the baseline, and
 * takes the heart rate from their spacing at the recorder's 250 samples a second.
 */
package server;

import com.google.gson.JsonObject;

class Doctor {
	static final int SAMPLE_RATE = 250;

	static int heartRate(int[] samples) {
		int max = 0;
		long sum = 0;
		for (int s : samples) {
			max = Math.max(max, s);
			sum += s;
		}
		int threshold = (int) (sum / Math.max(1, samples.length) + (max - sum / Math.max(1, samples.length)) / 2);
		int first = -1, last = -1, peaks = 0;
		for (int i = 1; i < samples.length - 1; i++) {
			if (samples[i] > threshold && samples[i] >= samples[i - 1] && samples[i] > samples[i + 1]
					&& (last < 0 || i - last > SAMPLE_RATE / 5)) {
				first = first < 0 ? i : first;
				last = i;
				peaks++;
			}
		}
		return peaks < 2 ? 0 : Math.round(60f * SAMPLE_RATE * (peaks - 1) / (last - first));
	}

	static void analyse(JsonObject gram) {
		String[] text = gram.get("gramdata").getAsString().split(",");
		int[] samples = new int[text.length];
		for (int i = 0; i < text.length; i++) {
			samples[i] = text[i].trim().isEmpty() ? 0 : Integer.parseInt(text[i].trim());
		}
		int rate = heartRate(samples);
		String result;
		int level;
		if (rate >= 60 && rate <= 100) {
			result = "窦性心律，心率" + rate + "次/分，心电图正常。";
			level = 1;
		} else if (rate >= 50 && rate <= 120) {
			result = (rate < 60 ? "窦性心动过缓" : "窦性心动过速") + "，心率" + rate + "次/分，建议复查。";
			level = 2;
		} else {
			result = "心率" + rate + "次/分，心电图异常，请尽快就医。";
			level = 3;
		}
		gram.addProperty("onWatchDoctorResult", result);
		gram.addProperty("gramLevel", level);
		gram.addProperty("onWatchDoctorProcessTime", Ecg.now());
		gram.addProperty("gramState", 5);
	}
}
