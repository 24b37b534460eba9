package com.aldemex.bdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldemex.bdk.bbs.TopicTest;
import com.aldemex.bdk.login.activity.StartActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric from its launcher against the stub server and prints what each
 * screen shows. Robolectric only records the activities the app starts; this plays Android's
 * part: it opens them over the screen in front, pausing and stopping it, and closes the finished
 * ones, resuming the screen below with their result; the ECG recorder stand-in is within
 * Bluetooth reach. -Dbdk.steps="id;id=text;@text;!back;!menu:id;!long:id;!long:@text;..." taps
 * views (finger down and up; a text in a list row taps its row), or types into them, by id name,
 * or taps the view showing a text in the open dialog, popup or screen; presses Back; picks an
 * options-menu item; long-presses a view. Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(BdkTestRunner.class)
public class RunApp {
	/** The screens opened, the one in front first. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/** The request code each screen was started with. */
	private final Map<Activity, Integer> requests = new HashMap<>();
	/** The screen in front when each dialog showed. */
	private final Map<Dialog, Activity> dialogs = new HashMap<>();

	@Test
	public void run() throws Exception {
				System.out.println("stub server: " + System.getProperty("bdk.server"));
		RecorderShadows.nearby = new device.EcgRecorder();
		// The phone's SD card, with a picture in its gallery.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TopicTest.Pictures.paths.add(TopicTest.picture("Camera", "a.jpg"));
		Robolectric.buildContentProvider(TopicTest.Pictures.class).create("media");
		screens.push(Robolectric.buildActivity(StartActivity.class).setup());
		Activity activity = follow();
		for (String step : System.getProperty("bdk.steps", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			String[] parts = step.split("=", 2);
			System.out.println("> " + step);
			if (step.equals("!back")) {
				Window.Callback front = dialog(activity) != null ? dialog(activity) : activity;
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (step.startsWith("!menu:")) {
				RoboMenu menu = new RoboMenu(activity);
				activity.onCreateOptionsMenu(menu);
				activity.onPrepareOptionsMenu(menu);
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id(activity, step.substring(6))));
			} else if (step.startsWith("!long:")) {
				row(find(activity, step.substring(6))).performLongClick();
			} else if (parts.length > 1 && !step.startsWith("@")) {
				((EditText) find(activity, parts[0])).setText(parts[1]);
			} else {
				tap(find(activity, step));
			}
			activity = follow();
		}
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** The view with the id name, or showing the text after @, in the open dialog, popup or screen. */
	private View find(Activity activity, String view) {
		Dialog dialog = dialog(activity);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View[] roots = { dialog != null ? dialog.getWindow().getDecorView() : null,
				popup != null && popup.isShowing() ? popup.getContentView() : null, activity.getWindow().getDecorView() };
		for (View root : roots) {
			View found = root == null ? null
					: view.startsWith("@") ? App.withText(root, view.substring(1)) : root.findViewById(id(activity, view));
			if (found != null) {
				return found;
			}
		}
		throw new IllegalStateException("nothing shows " + view);
	}

	/** The list row that the view sits in, or the view itself. */
	private static View row(View view) {
		for (View target = view; target.getParent() instanceof View; target = (View) target.getParent()) {
			if (target.getParent() instanceof AdapterView) {
				return target;
			}
		}
		return view;
	}

	/** A finger down and up on the view; a touch that it leaves goes to the views it sits in, and in a list to its row. */
	private static void tap(View view) {
		for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
			if (target.getParent() instanceof AdapterView && !target.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				return;
			}
			if (target == view ? target.dispatchTouchEvent(touch(target, MotionEvent.ACTION_DOWN)) : target.onTouchEvent(touch(target, MotionEvent.ACTION_DOWN))) {
				target.onTouchEvent(touch(target, MotionEvent.ACTION_UP));
				return;
			}
		}
	}

	private static MotionEvent touch(View view, int action) {
		long now = android.os.SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
	}

	/** The open dialog, if it showed over the screen: a screen that closed took its windows with it. */
	private Dialog dialog(Activity activity) {
		return App.dialog() != null && dialogs.get(App.dialog()) == activity ? App.dialog() : null;
	}

	/**
	 * Waits for the app's requests and shows the screen in front; opens what it started over it,
	 * or, when it finished, closes it and resumes the screen below with its result.
	 */
	private Activity follow() {
		long end = System.currentTimeMillis() + 3000;
		App.waitFor(() -> System.currentTimeMillis() > end);
		ActivityController<? extends Activity> front = screens.peek();
		if (App.dialog() != null) {
			dialogs.putIfAbsent(App.dialog(), front.get());
		}
		show(front.get());
		IntentForResult next = shadowOf(front.get()).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null) {
			front.pause();
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				screens.push(Robolectric.buildActivity(cls, App.parceled(next.intent)).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			requests.put(screens.peek().get(), next.requestCode);
			front.stop();
			return follow();
		}
		if (front.get().isFinishing() && screens.size() > 1) {
			screens.pop();
			front.pause();
			ActivityController<? extends Activity> below = screens.peek();
			below.restart();
			if (requests.getOrDefault(front.get(), -1) >= 0) {
				Intent result = shadowOf(front.get()).getResultIntent();
				shadowOf(below.get()).callOnActivityResult(requests.get(front.get()), shadowOf(front.get()).getResultCode(),
						result == null ? null : App.parceled(result));
			}
			below.resume();
			front.stop().destroy();
			return follow();
		}
		for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
			if (screen != front && screen.get().isFinishing()) {
				screens.remove(screen);
				screen.destroy();
			}
		}
		return front.get();
	}

	private void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = dialog(activity);
		if (dialog != null) {
			System.out.println("  [dialog]");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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
