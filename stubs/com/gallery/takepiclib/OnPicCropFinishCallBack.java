/* Replacement for the picture pick-and-crop library's callback (the library is not served here). */
package com.gallery.takepiclib;

public interface OnPicCropFinishCallBack {
	/** The cropped picture's path, empty when the pick or the crop was cancelled. */
	void onPicCropOver(String path);
}
