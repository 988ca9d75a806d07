/*
 * Checks the Java bridges the game calls, with Robolectric shadows as the device. PluginsMain is
 * tested for volume, storage, permissions, resources, properties and network type. KeyboardHelper
 * is tested for keyboard height, CNotchInScreen for the screen cutout, and MediaCoreJNIHelper for
 * AVC codecs and installed packages. Each test launches the game and runs PluginsMain.Init first.
 * Private statics are reached by reflection so the tests drive the same system services the code
 * holds. Notch results are read from the last setNotchParam message.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.company.product.KeyboardHelper;
import com.h3d.tac.mediacore.MediaCoreJNIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
	private DGMMainActivity activity;

	@Before
	public void launch() {
		activity = TestApp.launch();
		PluginsMain.Init();
	}

	@Test
	public void pluginsMainVolume() {
		// The plugin's own AudioManager, taken by reflection, so the test sets and reads the very
		// stream the plugin changes.
		AudioManager audio = ReflectionHelpers.getStaticField(PluginsMain.class, "mAudioManager");
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		PluginsMain.MediaVolume_Silent();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		PluginsMain.MediaVolume_Recover();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The level is reported as a truncated percentage: if the maximum is 15, level 7 gives 100
		// * 7 / 15 = 46.67, reported as 46.
		assertEquals((int) (100.0f * 7 / max), PluginsMain.MediaVolume_Get());
		PluginsMain.MediaVolume_Set(50);
		// Set scales back the other way: 50 percent of 15 is 750 / 100 = 7 in integer division.
		assertEquals(50 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		PluginsMain.MediaVolume_Recover();
		assertEquals("Set saves the level before it", 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pluginsMainStoragePermissionsMemoryResourcesAndProperties() {
		// Registers 1000000 total, 500000 free and 256000 available blocks; the free answer
		// checked below matches the available count, not the free one.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 256000);
		// Shifting by 20 turns bytes into MiB, so both answers are the block count times the block
		// size divided by 1048576.
		assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE >> 20, PluginsMain.GetMobileStorage_Total());
		assertEquals(256000L * ShadowStatFs.BLOCK_SIZE >> 20, PluginsMain.GetMobileStorage_Free());
		assertTrue(PluginsMain.HasAuthority_AudioRecord());
		assertTrue(PluginsMain.HasAuthority_ModifyAudioSetting());
		assertTrue(PluginsMain.HasAuthority_WriteExtStorage());
		assertEquals("Robolectric serves no process memory info: the error value", -1, PluginsMain.GetPrimMemory());
		assertEquals(R.string.app_name, PluginsMain.getResourseIdByName("com.tencent.tmgp.qqx5", "string", "app_name"));
		// An unknown name and an unknown type both give 0.
		assertEquals(0, PluginsMain.getResourseIdByName("com.tencent.tmgp.qqx5", "string", "no_such_name"));
		assertEquals(0, PluginsMain.getResourseIdByName("com.tencent.tmgp.qqx5", "no_such_type", "app_name"));
		ShadowSystemProperties.override("ro.product.test", "yes");
		assertEquals("yes", PluginsMain.getSystemPropertyByReflect("ro.product.test"));
	}

	@Test
	public void pluginsMainNetworkTypes() {
		Context context = ReflectionHelpers.getStaticField(PluginsMain.class, "runContext");
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile maps to 1, Wi-Fi to 2 and Ethernet to 0.
		int[][] types = {{ConnectivityManager.TYPE_MOBILE, 1}, {ConnectivityManager.TYPE_WIFI, 2}, {ConnectivityManager.TYPE_ETHERNET, 0}};
		for (int[] type : types) {
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, type[0], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(type[1], PluginsMain.GetNetworkState());
		}
		// No active network also gives 0.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, PluginsMain.GetNetworkState());
	}

	@Test
	public void keyboardHeightReachesTheListenersNeverNegativeAndNotWhileLocked() {
		// OnDestroy before Awake makes each run start from a fresh Awake, even if an earlier test
		// left the helper running.
		KeyboardHelper.OnDestroy();
		KeyboardHelper.Awake();
		View root = activity.getWindow().getDecorView().getRootView();
		int screen = activity.getResources().getDisplayMetrics().heightPixels;
		List<int[]> heights = new ArrayList<>();
		List<Boolean> registerWhileFiring = new ArrayList<>();
		KeyboardHelper.RegisterKeyboardListener((oldHeight, newHeight) -> {
			heights.add(new int[] {oldHeight, newHeight});
			// Registers from inside the callback and records whether the helper accepted it.
			registerWhileFiring.add(KeyboardHelper.RegisterKeyboardListener((a, b) -> { }));
		});

		// The visible frame is the display's: the keyboard takes what it loses.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen - 200);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		// A display 100 taller than the screen would make the height -100; the helper reports 0,
		// with 200 as the old height.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen + 100);
		root.getViewTreeObserver().dispatchOnGlobalLayout();

		// The second-to-last report is checked, since earlier layouts may already have fired the
		// listener with other heights.
		assertEquals(200, heights.get(heights.size() - 2)[1]);
		assertArrayEquals("never negative", new int[] {200, 0}, heights.get(heights.size() - 1));
		assertFalse("the lock refuses a listener while it fires", registerWhileFiring.contains(true));
		assertTrue(KeyboardHelper.RegisterKeyboardListener((a, b) -> { }));
	}

	private void resumeWithCutout(Insets safe) {
		// Clears isinit so initnotch measures again instead of keeping its first answer.
		ReflectionHelpers.setStaticField(CNotchInScreen.class, "isinit", false);
		// A cutout whose bounding rect is at the top; only the safe insets passed in vary between
		// calls.
		WindowInsets insets = new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(safe, null, new Rect(400, 0, 600, 80), null, null)).build();
		// The decor view's root reads its insets from this field, so the notch code sees the
		// cutout.
		ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets", insets);
		CNotchInScreen.initnotch(activity);
		TestApp.idle();
	}

	@Test
	public void aCutoutGivesUnityTheLargestInset() {
		resumeWithCutout(Insets.of(0, 80, 0, 0));
		// The answer is "true_" followed by the largest of the four safe insets, here the top's
		// 80.
		assertEquals("true_80", unity("setNotchParam"));
		resumeWithCutout(Insets.of(30, 80, 0, 120));
		// Left 30, top 80, bottom 120: the largest, 120, wins.
		assertEquals("true_120", unity("setNotchParam"));
	}

	@Test
	public void theOneMakerCheckedOnApi28AndUpAnswersFromItsProperty() {
		// The brand set here is the one checked by property on API 28 and up; with the property at
		// 1, the height reported is the status bar's.
		ShadowBuild.setBrand("Xiaomi");
		ShadowSystemProperties.override("ro.miui.notch", "1");
		ReflectionHelpers.setStaticField(CNotchInScreen.class, "isinit", false);
		CNotchInScreen.initnotch(activity);
		int statusBar = activity.getResources().getDimensionPixelSize(
				activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		assertEquals("true_" + statusBar, unity("setNotchParam"));

		ShadowSystemProperties.override("ro.miui.notch", "0");
		ReflectionHelpers.setStaticField(CNotchInScreen.class, "isinit", false);
		CNotchInScreen.initnotch(activity);
		// A property of 0 gives false, whatever number follows.
		assertTrue(unity("setNotchParam").startsWith("false_"));
	}

	@Test
	public void belowApi28EachMakerAnswersFromItsOwnCheck() {
		// SDK_INT is forced to O_MR1, API 27, so each brand's own pre-28 check runs.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
		try {
			// The feature flag is set for every brand, yet only the first brand in the table is
			// expected to answer true.
			shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
			ShadowSystemProperties.override("ro.miui.notch", "0");
			String[][] makers = {{"OPPO", "true_"}, {"vivo", "false_"}, {"HUAWEI", "false_"}, {"Xiaomi", "false_"}};
			for (String[] maker : makers) {
				ShadowBuild.setBrand(maker[0]);
				// Reset along with isinit, so each brand starts from no notch.
				ReflectionHelpers.setStaticField(CNotchInScreen.class, "hasNotch", false);
				ReflectionHelpers.setStaticField(CNotchInScreen.class, "isinit", false);
				CNotchInScreen.initnotch(activity);
				assertTrue(maker[0], unity("setNotchParam").startsWith(maker[1]));
			}
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests at API 27.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
		}
	}

	@Test
	public void avcCodecsAndPackages() {
		MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
		// One AVC encoder offering YUV420SemiPlanar, which isNV12Supported accepts, and one
		// decoder offering only the flexible format, both at 1920x1080.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
				.build());
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(false)
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
				.build());
		assertArrayEquals(new String[] {"test.avc.encoder"}, MediaCoreJNIHelper.getAVCCodecNames(true));
		assertArrayEquals(new String[] {"test.avc.decoder"}, MediaCoreJNIHelper.getAVCCodecNames(false));
		// The maximum size comes back as {width, height} and must at least cover the 1920x1080
		// format the codec was given.
		int[] size = MediaCoreJNIHelper.getCodecMaxSupportedSize("test.avc.encoder");
		assertTrue(size[0] >= 1920 && size[1] >= 1080);
		assertArrayEquals("a codec name that is not there", new int[] {0, 0}, MediaCoreJNIHelper.getCodecMaxSupportedSize("none"));
		assertTrue(MediaCoreJNIHelper.isNV12Supported("test.avc.encoder"));
		assertFalse(MediaCoreJNIHelper.isNV12Supported("test.avc.decoder"));
		// An unknown codec name answers false here too, as it gave {0, 0} for the size.
		assertFalse(MediaCoreJNIHelper.isNV12Supported("none"));
		assertTrue(MediaCoreJNIHelper.isPackageInstalled(activity, activity.getPackageName()));
		assertFalse(MediaCoreJNIHelper.isPackageInstalled(activity, "com.none"));
	}
}
