/*
 * Stand-in for the browser-kernel SDK (the maker's SDK, not part of this project). It keeps the
 * user data and the system-WebView switch it is told.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;

public class QbSdk {
	public static Bundle userData;
	public static boolean forcedSysWebView = false;

	public static void setUserID(Context context, Bundle data) {
		userData = data;
	}

	public static void forceSysWebView() {
		forcedSysWebView = true;
	}
}
