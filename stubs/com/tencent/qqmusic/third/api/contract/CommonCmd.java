/*
 * Stand-in for the music app's third-party command helper (another app's API, not part of this
 * project). Each call starts the Intent that asks the music app for one step of the sign-in,
 * carrying the caller's callback URI; the music app answers on that URI.
 */
package com.tencent.qqmusic.third.api.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonCmd {
	public static final String MUSIC_PACKAGE = "com.tencent.qqmusic";

	private static Intent musicIntent(String path, String query) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmusic://third/" + path + "?" + query));
		intent.setPackage(MUSIC_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void startQQMusicProcess(Context context, String callerPackage) {
		context.startActivity(musicIntent("start", "pkg=" + Uri.encode(callerPackage)));
	}

	public static void loginQQMusic(Activity activity, String callbackUri) {
		activity.startActivity(musicIntent("login", "callbackUrl=" + Uri.encode(callbackUri)));
	}

	public static void verifyCallerIdentity(Activity activity, String appId, String packageName,
			String encryptString, String callbackUri) {
		activity.startActivity(musicIntent("verify", "appId=" + Uri.encode(appId)
				+ "&pkg=" + Uri.encode(packageName)
				+ "&encryptString=" + Uri.encode(encryptString)
				+ "&callbackUrl=" + Uri.encode(callbackUri)));
	}
}
