/* Replacement for the share SDK's video resource (the SDK is not served here). */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoResourceBean {
	private final String url;

	private XhsVideoResourceBean(String url) {
		this.url = url;
	}

	public static XhsVideoResourceBean fromUrl(String url) {
		return new XhsVideoResourceBean(url);
	}

	public String getNetworkUrl() {
		return url;
	}
}
