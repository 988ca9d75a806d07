/* Replacement for the share SDK's video of a note (the SDK is not served here). */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
	private final XhsVideoResourceBean video;

	public XhsVideoInfo(XhsVideoResourceBean video) {
		this.video = video;
	}

	public XhsVideoResourceBean getVideo() {
		return video;
	}
}
