/*
 * Stand-in for the GCloud SDK's app lifecycle dispatcher (the maker's SDK, not part of this
 * project). The SDK's observers are absent here, so it keeps the names it is given and the
 * last lifecycle event it was told, and forwards nothing.
 */
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
	public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

	public final List<String> observers = new ArrayList<String>();
	public String lastEvent = "";

	public void addObserverByName(String className) {
		observers.add(className);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) { lastEvent = "onCreate"; }
	public void onStart() { lastEvent = "onStart"; }
	public void onResume() { lastEvent = "onResume"; }
	public void onPause() { lastEvent = "onPause"; }
	public void onStop() { lastEvent = "onStop"; }
	public void onRestart() { lastEvent = "onRestart"; }
	public void onDestroy() { lastEvent = "onDestroy"; }
	public void onNewIntent(Intent intent) { lastEvent = "onNewIntent"; }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { lastEvent = "onActivityResult"; }
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		lastEvent = "onRequestPermissionsResult";
	}
}
