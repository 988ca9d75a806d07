/* Replacement for the share SDK's image resource (the SDK is not served here). */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
	private final String url;

	private XhsImageResourceBean(String url) {
		this.url = url;
	}

	public static XhsImageResourceBean fromUrl(String url) {
		return new XhsImageResourceBean(url);
	}

	public String getNetworkUrl() {
		return url;
	}
}
