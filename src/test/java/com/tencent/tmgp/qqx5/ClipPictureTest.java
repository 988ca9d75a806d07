/*
 * Tests ClipPicture by replaying the two activity results it waits for: a pick intent, then a crop
 * intent built from the picked Uri. Each step reads the next intent started for a result and
 * answers it, so pick, answer, crop and answer must happen in that order. The crop's result sends
 * the output path to Unity as OnPicClipOver. A cancel at either step sends an empty string
 * instead.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClipPictureTest {
	/**
	 * Any content Uri will do here, because the test only checks that the crop intent carries the
	 * same Uri the pick returned.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	@Test
	public void aPickedPictureIsCroppedIntoThePathAndUnityGetsIt() {
		DGMMainActivity activity = TestApp.launch();
		ShadowActivity shadow = shadowOf(activity);
		activity.ClipPicture("/sdcard/clip.png");
		// ClipPicture starts the pick at once, so the next started-for-result intent is the pick
		// and not a later one.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));

		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(PICKED, crop.getData());
		// The crop output is a Uri built from the path given to ClipPicture, so its path must
		// match that argument exactly.
		assertEquals("/sdcard/clip.png", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("/sdcard/clip.png", unity("OnPicClipOver"));

		activity.ClipPicture("/sdcard/other.png");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		Intent second = shadow.getNextStartedActivityForResult().intent;
		assertEquals("the first manager, with the first path", "/sdcard/clip.png",
				((Uri) second.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	@Test
	public void aCancelledPickOrCropGivesUnityAnEmptyPath() {
		DGMMainActivity activity = TestApp.launch();
		ShadowActivity shadow = shadowOf(activity);
		activity.ClipPicture("/sdcard/clip.png");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("", unity("OnPicClipOver"));

		activity.ClipPicture("/sdcard/clip.png");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		// Clearing the messages after the pick is answered means the empty string checked next can
		// only come from the cancelled crop, not from the cancelled pick earlier.
		UnityPlayer.messages.clear();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("", unity("OnPicClipOver"));
	}
}
