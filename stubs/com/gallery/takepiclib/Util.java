/* Replacement for the picture pick-and-crop library's helpers (the library is not served here). */
package com.gallery.takepiclib;

import java.io.Closeable;
import java.io.IOException;

public class Util {
	/** Closes, taking null and a failed close quietly. */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do: the stream is given up either way
		}
	}
}
