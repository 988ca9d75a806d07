/* Replacement for the share SDK's global settings (the SDK is not served here). */
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
	public boolean enableLog = false;
	public boolean clearCacheWhenShareComplete = false;

	public XhsShareGlobalConfig setEnableLog(boolean enable) {
		enableLog = enable;
		return this;
	}

	public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
		clearCacheWhenShareComplete = clear;
		return this;
	}
}
