/*
 * Stand-in for the GCloud SDK's plugin loader (the maker's SDK, not part of this project). The
 * SDK's native plugins are absent here, so it logs the request and returns.
 */
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
	public static void loadLibrary(String name) {
		Log.i("PluginUtils", "native plugin " + name + " is absent in this build; not loaded");
	}
}
