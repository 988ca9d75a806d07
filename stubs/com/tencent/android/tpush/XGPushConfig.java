/*
 * Stand-in for the push SDK's configuration (the maker's SDK, not part of this project). It keeps
 * the pull-up switch it is told.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static boolean pullUpOtherApp = true;

	public static void enablePullUpOtherApp(Context context, boolean enable) {
		pullUpOtherApp = enable;
	}
}
