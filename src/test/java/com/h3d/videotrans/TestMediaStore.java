/*
 * Keeps items in memory as parallel lists whose index is the id in each content Uri. add and
 * insert append to the lists, while query, getType and openFile look items up by that id.
 */
package com.h3d.videotrans;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The media store, for the tests: each item is a file with its MIME type. */
public class TestMediaStore extends ContentProvider {
	private final List<File> files = new ArrayList<>();
	private final List<String> types = new ArrayList<>();

	public Uri add(File file, String type) {
		files.add(file);
		types.add(type);
		// Every item gets an images table Uri whatever its type, with ids counting from 0 in the
		// order added.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
	}

	public File file(Uri uri) {
		// An id that was never added throws IndexOutOfBoundsException.
		return files.get((int) ContentUris.parseId(uri));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Answers one row with only the data column, whatever projection or selection is asked.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
		cursor.addRow(new Object[] {file(uri).getPath()});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return types.get((int) ContentUris.parseId(uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			// Each insert makes a new empty temporary .jpg file and takes its type from the
			// values; a later openFile on the returned Uri opens that file.
			return add(Files.createTempFile("media", ".jpg").toFile(), values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes and updates change nothing and report zero rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
