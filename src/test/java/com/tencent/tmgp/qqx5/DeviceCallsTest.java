/*
 * Exercises the activity's device-facing calls against Robolectric shadows: headset state, GPS and
 * camera checks, permission checks and the requests they make, and the settings dialogs. Calls
 * that open a settings page are checked through the next intent the activity started, which
 * nextStarted reads after the main looper has run posted work. Some results reach Unity as
 * messages, read back through unity. The manufacturer set on ShadowBuild decides which settings
 * page the permission dialog opens.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.tencent.smtt.sdk.QbSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
	private DGMMainActivity activity;

	@Before
	public void launch() {
		activity = TestApp.launch();
	}

	/**
	 * The looper is idled first because some pages start from posted work. The method returns null
	 * when nothing started, which the cancel assertions rely on.
	 */
	private Intent nextStarted() {
		TestApp.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Explicit intents are named by their package and implicit ones by their action, so one string
	 * compares both kinds. If no intent started, this throws rather than returning null.
	 */
	private String nextStartedPage() {
		Intent intent = nextStarted();
		return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getAction();
	}

	@Test
	public void headsetStateFromTheDeviceAndItsBroadcasts() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// On a fresh launch no Bluetooth headset is connected and the wired headset is off, so the
		// state is false. After that, either source alone turns it true.
		assertFalse(activity.RefreshHeadSetState());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		assertTrue(activity.RefreshHeadSetState());
		// The Bluetooth headset is disconnected before the wired one is switched on, so the third
		// true comes from the wired headset alone.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
		audio.setWiredHeadsetOn(true);
		assertTrue(activity.RefreshHeadSetState());

		// A plug broadcast with state 1 reports "1". A Bluetooth broadcast with STATE_DISCONNECTED
		// then reports "0".
		activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
		assertEquals("1", unity("UpdateHeadSetState"));
		activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
		assertEquals("0", unity("UpdateHeadSetState"));
		// STATE_CONNECTING is neither connected nor disconnected, and the value read back stays at
		// the previous "0".
		activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
		assertEquals("a step in between changes nothing", "0", unity("UpdateHeadSetState"));
	}

	@Test
	public void cameraGpsVersionAndMaker() {
		assertTrue(activity.isCameraAuth());
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off the check is false. Turning on only the network provider makes
		// it true, so either provider counts as open.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(activity.CheckGpsOpen());
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(activity.CheckGpsOpen());
		assertEquals(35, activity.GetAndroidVersion());
		ShadowBuild.setManufacturer("Xiaomi");
		assertEquals("Xiaomi", activity.GetAndroidManuFacturer());
	}

	@Test
	public void permissionChecksAnswerAndTheCheckersAskWhenDenied() {
		// The checkers that request a permission on denial leave a record on the shadow. The
		// SD-card checker asks for WRITE_EXTERNAL_STORAGE and the phone checker asks for
		// READ_PHONE_STATE. The NotRequest variant only answers.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		assertFalse(activity.CheckCameraPermission());
		assertFalse(activity.CheckSdCardPermission());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(activity.CheckPhonePermissionNotRequest());
		assertFalse(activity.CheckPhonePermission());
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// These grants let the GPS, photo and SD-card checks answer true in the lines below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		assertTrue(activity.CheckPermission(Manifest.permission.CAMERA));
		assertTrue(activity.CheckGpsPermission());
		assertTrue(activity.CheckPhotoPermission());
		assertTrue(activity.CheckSdCardPermissionNotRequest());
		assertTrue(activity.CheckSdCardPermission());

		// Empty arrays with code 100 still send the fixed text, so the message does not depend on
		// the grant results.
		activity.onRequestPermissionsResult(100, new String[0], new int[0]);
		assertEquals("on request permission", unity("OnAndroidJumpPermissionDlg"));
	}

	@Test
	public void jumpDialogsConfirmStartsThePageAndCancelStaysHere() {
		activity.ShowJumpToLocationDialog("GPS", "turn it on", "go", "no");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the location dialog starts nothing, and nextStarted returns null.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(null, nextStarted());
		activity.ShowJumpDialog("Net", "check it", "go", "no", Settings.ACTION_WIRELESS_SETTINGS);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStartedPage());
		activity.ShowJumpToLocationDialog("GPS", "turn it on", "go", "no");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the location dialog opens the location-source settings action.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStartedPage());
	}

	@Test
	public void permissionDialogOpensTheMakersPageOrRefuses() {
		// The manufacturer string picks the page that the permission dialog's confirm button
		// opens. The dialog title goes to Unity with suffix _1 when confirmed and _0 when refused.
		// A refusal starts no page.
		ShadowBuild.setManufacturer("HUAWEI");
		activity.ShowJumpToPermissionDialog("Camera", "allow it", "settings", "refuse");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("com.huawei.systemmanager", nextStartedPage());
		assertEquals("Camera_1", unity("OnAndroidJumpPermissionDlg"));

		activity.ShowJumpToPermissionDialog("Camera", "allow it", "settings", "refuse");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Camera_0", unity("OnAndroidJumpPermissionDlg"));
		assertEquals(null, nextStarted());
	}

	@Test
	public void eachMakerGetsItsSettingsPage() {
		// Each row maps a manufacturer string to the package or action that
		// GotoSetPageByMobileName should start. Two makers share one page, and the last row, a
		// name outside the list, falls back to the general settings action.
		String[][] pages = {
				{"Xiaomi", "com.miui.securitycenter"}, {"HUAWEI", "com.huawei.systemmanager"},
				{"Meizu", "com.meizu.safe.security.SHOW_APPSEC"},
				{"Sony", "com.sonymobile.cta"}, {"vivo", "com.color.safecenter"}, {"OPPO", "com.color.safecenter"},
				{"LeMobile", "com.letv.android.letvsafe"}, {"Google", Settings.ACTION_SETTINGS}};
		for (String[] page : pages) {
			activity.GotoSetPageByMobileName(page[0]);
			// The maker string is the assertion message, so a failure names the row that broke.
			assertEquals(page[0], page[1], nextStartedPage());
		}
		// This test sets no manufacturer on ShadowBuild, and JumpToAppSetPage still ends on the
		// general settings action.
		activity.JumpToAppSetPage();
		assertEquals(Settings.ACTION_SETTINGS, nextStartedPage());
	}

	@Test
	public void theTransparentActivityFinishesItself() throws Exception {
		activity.startTransparentActivity();
		// The transparent activity is built from the exact intent the main activity started. The
		// loop then polls up to 200 times with a 10 ms wait, about 2 seconds, idling between waits
		// because the activity finishes itself from later work.
		TransparentActivity transparent = Robolectric.buildActivity(TransparentActivity.class, nextStarted()).setup().get();
		for (int i = 0; i < 200 && !transparent.isFinishing(); i++) {
			Thread.sleep(10);
			TestApp.idle();
		}
		assertTrue(transparent.isFinishing());
	}

	@Test
	public void browserSerialAndGamematrixProperties() {
		// The serial ends up under the key "serial" in QbSdk.userData.
		activity.SetTbsSDKSN("sn-1");
		assertEquals("sn-1", QbSdk.userData.getString("serial"));
		// Both getters read the overridden system properties and return their values unchanged.
		ShadowSystemProperties.override("javaprop.gamematrix.user_loc", "shanghai");
		ShadowSystemProperties.override("javaprop.gamematrix.user_ip", "127.0.0.1");
		assertEquals("shanghai", activity.GetGamematrixUserLocation());
		assertEquals("127.0.0.1", activity.GetGamematrixUserIp());
	}
}
