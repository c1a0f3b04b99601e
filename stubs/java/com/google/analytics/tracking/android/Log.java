/*
 * Stand-in for Google Analytics v3's Log, which no registry serves: writes to the Android log.
 */
package com.google.analytics.tracking.android;

public class Log {
	public static void e(Throwable throwable) {
		android.util.Log.e("GAV3", String.valueOf(throwable), throwable);
	}
}
