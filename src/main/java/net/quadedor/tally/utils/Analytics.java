/*
 * Sends one non-fatal exception hit through EasyTracker, described by the throwable's text.
 * String.valueOf turns a null throwable into "null".
 */
package net.quadedor.tally.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports caught exceptions to Google Analytics.
 */
public class Analytics {
	public static void trackThis(Context context, Throwable e) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", "exception");
		hit.put("description", String.valueOf(e));
		hit.put("fatal", "false");
		EasyTracker.getInstance(context).send(hit);
	}
}
