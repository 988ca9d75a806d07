/*
 * Replacement for the picture pick-and-crop library's manager (the library is not served here).
 * It starts the system picture picker, takes the picked picture to the system crop with its
 * output at the given path, and tells the callback the path, or an empty path when the pick or
 * the crop was cancelled. The activity forwards every result; those that are not its own are
 * left alone.
 */
package com.gallery.takepiclib.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallery.takepiclib.OnPicCropFinishCallBack;

import java.io.File;

public class CropPicManager {
	public static final int REQUEST_PICK = 0x5101;
	public static final int REQUEST_CROP = 0x5102;

	private final OnPicCropFinishCallBack callBack;
	private final String path;
	private Activity activity;

	public CropPicManager(OnPicCropFinishCallBack callBack, String path) {
		this.callBack = callBack;
		this.path = path;
	}

	public void startRequestPicture(Activity activity) {
		this.activity = activity;
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pick.setType("image/*");
		activity.startActivityForResult(pick, REQUEST_PICK);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
			return;
		}
		boolean ok = resultCode == Activity.RESULT_OK;
		if (requestCode == REQUEST_PICK && ok && data != null && data.getData() != null) {
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(data.getData(), "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
			crop.putExtra("return-data", false);
			crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivityForResult(crop, REQUEST_CROP);
			return;
		}
		callBack.onPicCropOver(requestCode == REQUEST_CROP && ok ? path : "");
	}
}
