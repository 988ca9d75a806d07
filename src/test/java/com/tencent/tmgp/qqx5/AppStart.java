/*
 * One test runs the real activity lifecycle in order, from create to destroy, so a crash anywhere
 * along it fails the run.
 */
package com.tencent.tmgp.qqx5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, as Android starts it: launches DGMMainActivity (with the launch Intent's data
 * from -Dlaunch.uri when given), takes it through its whole life, and the Unity stand-in prints
 * what the game's scripts receive. Run it with: mvn test -Dtest=AppStart [-Dlaunch.uri=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		String uri = System.getProperty("launch.uri", "");
		// An empty property, the default, gives a launcher intent; any other value becomes an
		// ACTION_VIEW intent with that Uri.
		Intent launch = uri.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ActivityController<DGMMainActivity> app = Robolectric.buildActivity(DGMMainActivity.class, launch);
		app.create().start().resume().visible();
		// Runs the tasks that starting the activity posted to the main looper before the activity
		// is paused.
		shadowOf(Looper.getMainLooper()).idle();
		app.pause().stop().destroy();
		System.out.println("DGMMainActivity went through onCreate to onDestroy");
	}
}
