/*
 * Passes Build.MANUFACTURER unchanged to the activity, which chooses the settings page from it.
 */
package com.tencent.tmgp.qqx5;

import android.os.Build;

/**
 * Opens the permission settings page of this phone's maker.
 */
public class JumpPermissionManagement {
	public static void GoToSetting(DGMMainActivity activity) {
		activity.GotoSetPageByMobileName(Build.MANUFACTURER);
	}
}
