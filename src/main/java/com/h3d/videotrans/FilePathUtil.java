/*
 * Turns a Uri from the picker into a filesystem path. File Uris give their own path. Document Uris
 * are split by their id and either mapped under external storage or looked up in the media store.
 * Other content Uris are looked up directly. Both content routes share getDataColumn, which reads
 * only the data column of the first row.
 */
package com.h3d.videotrans;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a Uri the picker hands back.
 */
public class FilePathUtil {

	/**
	 * The path behind a file: Uri, a content: Uri (the media store's data column) or a document
	 * Uri of external storage or of the media store. Null when it has none.
	 */
	public static String getFilePathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Checked before the plain content scheme below, since document Uris are content Uris too
		// and their ids need splitting first.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids read "<volume or type>:<rest>", e.g. "primary:DCIM/a.jpg" or "image:12".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					// For "primary:DCIM/a.jpg" this gives the external storage directory plus
					// "/DCIM/a.jpg"; any other volume gives null.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				// An id such as "image:12" becomes the images table Uri with 12 appended, which is
				// then queried like any content Uri.
				return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			// A null or empty cursor falls through to null, and any exception, a missing data
			// column included, also gives null; try-with-resources closes the cursor on every
			// path.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
