/* Replacement for the share SDK's image list of a note (the SDK is not served here). */
package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

public class XhsImageInfo {
	private final List<XhsImageResourceBean> images;

	public XhsImageInfo(List<XhsImageResourceBean> images) {
		this.images = images;
	}

	public List<XhsImageResourceBean> getImageResourceList() {
		return images;
	}
}
