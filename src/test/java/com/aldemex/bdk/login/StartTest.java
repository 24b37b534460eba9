/*
 * Checks where the launcher sends the user: StartActivity finishes at once and starts
 * WelcomeActivity on a first launch and HomeActivity on later ones. launch() builds it and returns
 * the intent it started.
 */
package com.aldemex.bdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.aldemex.bdk.BdkTestRunner;
import com.aldemex.bdk.R;
import com.aldemex.bdk.home.activity.HomeActivity;
import com.aldemex.bdk.login.activity.StartActivity;
import com.aldemex.bdk.login.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BdkTestRunner.class)
public class StartTest {

	private Intent launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The start screen must finish itself so it does not stay on the back stack.
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomeThenHome() {
		Intent welcome = launch();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		activity.findViewById(R.id.enter).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunShowsHomeWithItsTiles() {
		// The first launch only counts as the first run; its intent is discarded so the second
		// launch takes the later-run path.
		launch();
		Intent home = launch();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Every listed home tile must be visible.
		for (int tile : new int[] { R.id.ecgMeasurement_layout, R.id.health_record, R.id.consultation, R.id.medication,
				R.id.help, R.id.payment, R.id.bloodpress, R.id.helper }) {
			assertEquals(View.VISIBLE, activity.findViewById(tile).getVisibility());
		}
	}
}
