/*
 * Helpers for Robolectric tests that start DGMMainActivity from its launcher Intent and read back
 * the text UnityPlayer recorded, running the main looper first so that posted work has been
 * delivered.
 */
package com.tencent.tmgp.qqx5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does, and reads what the Unity stand-in received. */
public class TestApp {
	public static ActivityController<DGMMainActivity> launch(Intent intent) {
		// Emptied first, so lastMessage can only return text sent since this launch.
		UnityPlayer.messages.clear();
		return Robolectric.buildActivity(DGMMainActivity.class, intent).setup();
	}

	public static DGMMainActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
	}

	/** The last text Unity received for the method, after the main looper has run. */
	public static String unity(String method) {
		idle();
		return UnityPlayer.lastMessage(method);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
