/* Replacement for the share SDK's share callback (the SDK is not served here). */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
	void onSuccess(String sessionId);

	void onError(String sessionId, int errorId, String errorMessage, Throwable throwable);

	void onError2(String sessionId, int newError, int oldError, String msg, Throwable throwable);
}
