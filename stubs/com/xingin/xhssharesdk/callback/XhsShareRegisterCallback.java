/* Replacement for the share SDK's registration callback (the SDK is not served here). */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
	void onSuccess();

	void onError(int errCode, String errMsg, Exception ex);
}
