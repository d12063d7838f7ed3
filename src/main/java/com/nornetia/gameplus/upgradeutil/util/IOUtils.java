package com.nornetia.gameplus.upgradeutil.util;

import java.io.Closeable;

public class IOUtils {
	private IOUtils() {
	}

	/** Closes the stream, ignoring null and any error on close. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}
}
