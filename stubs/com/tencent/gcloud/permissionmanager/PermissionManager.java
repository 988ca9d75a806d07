/*
 * Stand-in for the GCloud SDK's permission manager (the maker's SDK, not part of this project).
 * It keeps the activity it was given and the last permission result it was told.
 */
package com.tencent.gcloud.permissionmanager;

import android.app.Activity;

public class PermissionManager {
	public static final PermissionManager Instance = new PermissionManager();

	public Activity activity;
	public int lastRequestCode = -1;

	public void Init(Activity activity) {
		this.activity = activity;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		lastRequestCode = requestCode;
	}
}
