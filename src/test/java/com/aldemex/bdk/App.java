package com.aldemex.bdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BdkServer;
import server.SharedServer;

/**
 * What the tests do as Android and as a user: the stub server, accounts, opening what the app
 * started, waiting for its requests, and reading toasts and dialogs.
 */
public final class App {

	public static BdkServer server() {
		return SharedServer.SERVER;
	}

	/** A new patient account on the server. */
	public static JsonObject account(String loginName, String password) {
		return server().store.addUser(loginName, password, "0");
	}

	/** The app's state as after logging in with the account (or out, with null). */
	public static void login(JsonObject account) throws Exception {
		MyApplication.userbean = null;
		MyApplication.customerbean = null;
		if (account != null) {
			MyApplication.initLogin(server().store.loginJson(account));
		}
	}

	/** Opens the activity that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent + ", not " + expected.getSimpleName());
		}
		return Robolectric.buildActivity(expected, parceled(intent)).setup().get();
	}

	/** The intent as it arrives after crossing to another activity: its extras copied through a parcel. */
	public static Intent parceled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Posts a form to the stub server as the app would, and gives the answer. */
	public static String post(String path, String form) throws java.io.IOException {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
				System.getProperty("bdk.server") + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * An ECG of the account's uploaded straight to the server, as the app uploads it: type 1 is
	 * sent to the doctor, who analyses it at once; type 0 is only kept. Gives the stored record.
	 */
	public static JsonObject upload(JsonObject account, String localgramid, int type) throws java.io.IOException {
		StringBuilder samples = new StringBuilder();
		for (int i = 0; i < 1000; i++) {
			samples.append(i % 200 == 50 ? 230 : 128).append(',');
		}
		post("/apps/accessories!saveAccessories.action", "userid=" + account.get("userid").getAsString() + "&gramdata=" + samples
				+ "&localgramid=" + localgramid + "&mac=BKA00001,00:1B:DC:0F:6C:21&uploadtime=2026-12-16 10:00:00&AccessoriesType=" + type);
		java.util.List<JsonObject> grams = server().store.grams;
		return grams.get(grams.size() - 1);
	}

	/** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the last toast, shown with the app's toast layout or as plain text; or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
		return view != null ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Forgets the toasts, after the second in which BaseActivity.initToast shows its toast again. */
	public static void clearToasts() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ShadowToast.reset();
	}

	/** Waits for a toast and gives its text. */
	public static String awaitToast() {
		waitFor(() -> toast() != null);
		return toast();
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The view showing the text under the root, or null. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the button showing the text in the open dialog. */
	public static void tapInDialog(String text) {
		withText(dialog().getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
