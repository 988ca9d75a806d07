/*
 * Holds public fields that callers fill in directly; the quality defaults to Quality_low, the
 * enum's only level.
 */
package com.h3d.videotrans;

/**
 * What one compression is asked for: the source video, where the result goes, and the quality.
 */
public class VideoTransConfig {
	public enum CompressQuality {
		Quality_low
	}

	public String mSourcePath;
	public String mTargetPath;
	public CompressQuality mQuality = CompressQuality.Quality_low;
}
