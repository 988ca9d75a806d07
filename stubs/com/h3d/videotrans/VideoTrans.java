/*
 * Stand-in for the video transcoder library. Re-encoding video is an engine-sized job that no
 * package served here does, so this one does not re-encode: it reads the duration and frame size
 * from the file's metadata, and "compresses" by copying the source to the target on a worker
 * thread, then reports to AlbumPlugin.CompressEnd on the main thread.
 */
package com.h3d.videotrans;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoTrans {
	public boolean mResult = false;
	public int mWidth = 0;
	public int mHeight = 0;
	public VideoTransConfig mConfig;

	public void InitLib() {
	}

	public void ReleaseLib() {
	}

	/** The duration in ms from the file's metadata; negative when it can't be read. */
	public int QueryFileLength(String path) {
		String duration = metadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			return Integer.parseInt(duration);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String metadata(String path, int key) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.extractMetadata(key);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// already released
			}
		}
	}

	/** 0 when the compression has started, -1 when it can't start. */
	public int CompressVideo(final VideoTransConfig config) {
		if (config == null || config.mSourcePath == null || config.mTargetPath == null
				|| !new File(config.mSourcePath).isFile()) {
			return -1;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				mConfig = config;
				try (InputStream in = new FileInputStream(config.mSourcePath);
						OutputStream out = new FileOutputStream(config.mTargetPath)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
					mWidth = parse(metadata(config.mSourcePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					mHeight = parse(metadata(config.mSourcePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					mResult = true;
				} catch (Exception e) {
					mResult = false;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						AlbumPlugin.CompressEnd(VideoTrans.this);
					}
				});
			}
		}).start();
		return 0;
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
