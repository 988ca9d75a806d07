/*
 * Tests the main activity's life and input paths. Launch and new-intent Uris have their query sent
 * to Unity as TestHttpReq, and lifecycle events are forwarded to GCloudAppLifecycle. Touches are
 * recorded and forwarded to the engine only between CAndroidCenter.CoreGameStart and CoreGameStop.
 * Sound events queued by the engine are played and stopped by CSoundPlayer off the test thread, so
 * those checks poll with waitFor and read log lines from ShadowLog.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchUriReachesUnityAndTheActivityLivesToDestroy() {
		ActivityController<DGMMainActivity> app = TestApp.launch(
				new Intent(Intent.ACTION_VIEW, Uri.parse("scheme://H3DDGMTestReq?a=1&b=2")));
		assertEquals("a=1&b=2", unity("TestHttpReq"));
		assertFalse("platform_config.dat holds the formal build", DGMMainActivity.curPackIsTiyanfu());
		assertEquals("onResume", GCloudAppLifecycle.Instance.lastEvent);
		// The launched activity registers itself as UnityPlayer.currentActivity.
		assertEquals(app.get(), UnityPlayer.currentActivity);

		assertTrue("keys reach the engine", app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// Even a copy of the unchanged configuration makes the activity report a resolution, as
		// digits, an underscore, then digits.
		app.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertNotNull(unity("OnScreenResolutionChanged"));
		assertTrue(unity("OnScreenResolutionChanged").matches("\\d+_\\d+"));

		app.pause().stop().destroy();
		assertEquals("onDestroy", GCloudAppLifecycle.Instance.lastEvent);
	}

	@Test
	public void newIntentQueryReachesUnity() {
		ActivityController<DGMMainActivity> app = TestApp.launch(new Intent(Intent.ACTION_MAIN));
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scheme://H3DDGMTestReq?cmd=open&ret=0")));
		assertEquals("cmd=open&ret=0", unity("TestHttpReq"));
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void touchesReachTheEngineOnlyWhileTheCoreGameRuns() {
		DGMMainActivity activity = TestApp.launch();
		// This drains any queued touches so the checks below see only this test's events.
		UnityPlayer.TakeTouches();

		// Before CoreGameStart a touch is neither recorded by the processor nor forwarded, so both
		// come back empty.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		assertEquals("", CAndroidCenter.m_touch_processor.GetNextMsg());
		assertEquals("", UnityPlayer.TakeTouches());

		CAndroidCenter.CoreGameStart();
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
		String records = CAndroidCenter.m_touch_processor.GetNextMsg();
		// Each record is action_x_y_time_pointer followed by a pipe. The time part is matched
		// loosely because it comes from uptimeMillis.
		assertTrue(records, records.matches("down_10_20_\\d+_0\\|move_15_25_\\d+_0\\|up_15_25_\\d+_0\\|"));
		// The engine gets code,x,y,pointer; for each touch. From the down, move and up order, the
		// codes are 1, 3 and 2.
		assertEquals("1,10,20,0;3,15,25,0;2,15,25,0;", UnityPlayer.TakeTouches());

		// A cancel ends both pointers with code 6, each at its own coordinates. Pointer 1 sits at
		// x = 10 + 100 × 1 = 110.
		activity.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_CANCEL));
		assertEquals("a cancel ends every pointer", "6,10,20,0;6,110,20,1;", UnityPlayer.TakeTouches());
		CAndroidCenter.CoreGameStop();
	}

	/**
	 * Builds one event with two pointers, ids 0 and 1, at x 10 and 110 and both at y 20.
	 */
	private static MotionEvent twoPointers(int action) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + 100 * i;
			coords[i].y = 20;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void soundEventsFromTheEnginePlayAndStopTouchSounds() throws Exception {
		TestApp.launch();
		CAndroidCenter.CoreGameStart();
		assertEquals(0, CAndroidCenter.m_sound_player.LoadTouchSound(12, "sounds/tap.ogg", ""));
		// Turning the log wrapper on sends the player's lines to ShadowLog under the tag "qqx5",
		// where logged reads them. The flag is static, so the finally block resets it for later
		// tests.
		CAndroidCenter.m_USE_LOGWRAPPER = true;
		try {
			UnityPlayer.QueueSoundEvent(1203, 7);
			// A note id plays looping, and only a looping play is kept under its note.
			CSoundPlayer player = CAndroidCenter.m_sound_player;
			// Sound events are handled away from the test thread, so the test polls until note 7
			// appears in the key map.
			waitFor(() -> player.m_keyMap.containsKey(7), "sound 12 playing under note 7");

			UnityPlayer.QueueSoundEvent(1200, 7);
			waitFor(() -> logged("Stop sound : 7"), "note 7 stopped");
		} finally {
			CAndroidCenter.m_USE_LOGWRAPPER = false;
			CAndroidCenter.CoreGameStop();
		}
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("qqx5")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Polls up to 300 times with a 10 ms wait, about 3 seconds. It then checks once more, so a
	 * timeout fails with the given description.
	 */
	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(what, condition.getAsBoolean());
	}
}
