/*
 * Replacement for the share SDK's entry point (the SDK is not served here). It keeps the app key
 * it is registered with, and shares a note by starting the sharing app's share Intent with the
 * note's title, content and its image or video, then reports to the share callback that is set.
 */
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;

public class XhsShareSdk {
	public static final String SHARE_APP_PACKAGE = "com.xingin.xhs";
	public static final int ERROR_EMPTY_KEY = 1;
	public static final int ERROR_NOT_REGISTERED = 2;
	public static final int ERROR_APP_NOT_INSTALLED = 3;
	public static final int ERROR_NOTHING_TO_SHARE = 4;

	private static String appKey;
	private static XhsShareCallback shareCallback;
	private static int sessionCount = 0;

	public static void registerApp(Context context, String key, XhsShareGlobalConfig globalConfig,
			XhsShareRegisterCallback callback) {
		if (key == null || key.isEmpty()) {
			appKey = null;
			callback.onError(ERROR_EMPTY_KEY, "empty app key", new IllegalArgumentException("empty app key"));
			return;
		}
		appKey = key;
		callback.onSuccess();
	}

	public static void setShareCallback(XhsShareCallback callback) {
		shareCallback = callback;
	}

	private static Uri toUri(String url) {
		return url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
	}

	public static void shareNote(Context context, XhsNote note) {
		String sessionId = "session-" + (++sessionCount);
		XhsShareCallback callback = shareCallback;
		int error = 0;
		if (appKey == null) {
			error = ERROR_NOT_REGISTERED;
		} else {
			try {
				context.getPackageManager().getPackageInfo(SHARE_APP_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				error = ERROR_APP_NOT_INSTALLED;
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (error == 0) {
			if (note.getVideoInfo() != null) {
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, toUri(note.getVideoInfo().getVideo().getNetworkUrl()));
			} else if (note.getImageInfo() != null && !note.getImageInfo().getImageResourceList().isEmpty()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, toUri(note.getImageInfo().getImageResourceList().get(0).getNetworkUrl()));
			} else {
				error = ERROR_NOTHING_TO_SHARE;
			}
		}
		if (error != 0) {
			if (callback != null) {
				callback.onError2(sessionId, error, error, "share failed: error " + error, null);
			}
			return;
		}
		intent.setPackage(SHARE_APP_PACKAGE);
		intent.putExtra(Intent.EXTRA_TITLE, note.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, note.getContent());
		intent.putExtra("appKey", appKey);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
		// In this stub, success is reported as soon as the share Intent has been started, before
		// anything is posted. The SDK reports it only once the note has been shared in the sharing
		// app.
		if (callback != null) {
			callback.onSuccess(sessionId);
		}
	}
}
