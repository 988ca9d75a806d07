/*
 * Tests sharing through XhsShareSdk. A share needs both an installed share app, faked by a
 * PackageInfo, and a non-empty key given to RegisterXhsApp. A successful share starts an intent at
 * the share app carrying the title and the file as EXTRA_STREAM, and sends "0" to Unity. Otherwise
 * Unity gets the SDK's error code, and after ClearShareCallBack it gets nothing.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private DGMMainActivity activity;
	private Application application;

	@Before
	public void launch() {
		activity = TestApp.launch();
		application = RuntimeEnvironment.getApplication();
	}

	/**
	 * The package manager lists the SDK's share package, so the install check made during a share
	 * passes.
	 */
	private void installSharingApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = XhsShareSdk.SHARE_APP_PACKAGE;
		shadowOf(application.getPackageManager()).installPackage(info);
	}

	/**
	 * The share intent is read from the application's shadow because it is started there, not from
	 * the activity. The method checks the target package and title, then returns the shared file.
	 */
	private Uri sharedStream() {
		Intent share = shadowOf(application).getNextStartedActivity();
		assertEquals(XhsShareSdk.SHARE_APP_PACKAGE, share.getPackage());
		assertEquals("caption", share.getStringExtra(Intent.EXTRA_TITLE));
		return share.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void aPhotoIsSharedToTheSharingApp() {
		installSharingApp();
		activity.RegisterXhsApp("app-key");
		activity.XhsHelperSharePhoto("caption", "content", "/sdcard/pic.png");
		assertEquals("0", unity("OnXhsSharePhotoCallBack"));
		assertEquals("/sdcard/pic.png", sharedStream().getPath());
	}

	@Test
	public void theVideoNotTheCoverIsShared() {
		installSharingApp();
		activity.RegisterXhsApp("app-key");
		activity.XhsHelperShareVideo("caption", "content", "/sdcard/clip.mp4", "/sdcard/cover.png");
		assertEquals("0", unity("OnXhsShareVideoCallBack"));
		// For a video share only the video file is streamed, not the cover image.
		assertEquals("/sdcard/clip.mp4", sharedStream().getPath());
	}

	@Test
	public void anAbsentAppOrNoRegistrationGivesUnityTheErrorCode() {
		activity.RegisterXhsApp("app-key");
		activity.XhsHelperSharePhoto("caption", "content", "/sdcard/pic.png");
		// Without the app installed, the SDK's not-installed code reaches Unity as a string.
		assertEquals(String.valueOf(XhsShareSdk.ERROR_APP_NOT_INSTALLED), unity("OnXhsSharePhotoCallBack"));

		installSharingApp();
		// With the app installed, an empty key still fails, and Unity gets the not-registered
		// code.
		activity.RegisterXhsApp("");
		activity.XhsHelperShareVideo("caption", "content", "/sdcard/clip.mp4", "/sdcard/cover.png");
		assertEquals(String.valueOf(XhsShareSdk.ERROR_NOT_REGISTERED), unity("OnXhsShareVideoCallBack"));
	}

	@Test
	public void noResultReachesUnityAfterTheCallbackIsCleared() {
		installSharingApp();
		activity.RegisterXhsApp("app-key");
		activity.XhsHelperSharePhoto("caption", "content", "/sdcard/pic.png");
		// Clearing the messages first means any photo callback found below must have come after
		// ClearShareCallBack.
		UnityPlayer.messages.clear();
		activity.ClearShareCallBack();
		// a share the SDK reports after the clear, here one with nothing to share
		XhsShareSdk.shareNote(application, new XhsNote());
		assertNull(UnityPlayer.lastMessage("OnXhsSharePhotoCallBack"));
	}
}
