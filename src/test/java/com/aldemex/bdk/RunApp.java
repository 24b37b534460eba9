package com.aldemex.bdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldemex.bdk.login.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric from its launcher against the stub server and prints what each
 * screen shows. Robolectric only records the activities the app starts; this plays Android's
 * part and opens them; the ECG recorder stand-in is within Bluetooth reach. -Dbdk.steps="id;id=text;@text;..." taps views, or types into them, by
 * id name, or taps the view showing a text in the open dialog, popup or screen. Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(BdkTestRunner.class)
public class RunApp {

	@Test
	public void run() {
				System.out.println("stub server: " + System.getProperty("bdk.server"));
		RecorderShadows.nearby = new device.EcgRecorder();
		Activity activity = follow(Robolectric.buildActivity(StartActivity.class).setup().get());
		for (String step : System.getProperty("bdk.steps", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			String[] parts = step.split("=", 2);
			View view = step.startsWith("@") ? withText(activity, step.substring(1))
					: activity.findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
			System.out.println("> " + step);
			if (view instanceof TextView && !(view.isClickable()) && view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else if (parts.length > 1 && !step.startsWith("@")) {
				((EditText) view).setText(parts[1]);
			} else if (view.hasOnClickListeners() || !view.onTouchEvent(touch(view, android.view.MotionEvent.ACTION_DOWN))) {
				view.performClick();
			}
			activity = follow(activity);
		}
	}

	private static android.view.MotionEvent touch(View view, int action) {
		long now = android.os.SystemClock.uptimeMillis();
		return android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
	}

	private static View withText(Activity activity, String text) {
		Dialog dialog = App.dialog();
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View[] roots = { dialog != null ? dialog.getWindow().getDecorView() : null,
				popup != null && popup.isShowing() ? popup.getContentView() : null, activity.getWindow().getDecorView() };
		for (View root : roots) {
			View found = root == null ? null : App.withText(root, text);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalStateException("nothing shows " + text);
	}

	/** Waits for the app's requests, shows the screen, and opens what it started. */
	private Activity follow(Activity activity) {
		long end = System.currentTimeMillis() + 3000;
		App.waitFor(() -> System.currentTimeMillis() > end);
		show(activity);
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && next.getComponent() != null) {
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = follow(Robolectric.buildActivity(cls, next).setup().get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			next = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = App.dialog();
		if (dialog != null) {
			System.out.println("  [dialog]");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("  [popup]");
			print(popup.getContentView(), "    ");
		}
		if (App.toast() != null) {
			System.out.println("  [toast] " + App.toast());
			ShadowToast.reset();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			System.out.println(indent + id + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
