/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves: one Tracker for the
 * app that sends a screen hit when an activity starts and keeps which screens are open.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;
	private final List<String> openScreens = new ArrayList<String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void activityStart(Activity activity) {
		String screen = activity.getClass().getName();
		openScreens.add(screen);
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", "appview");
		hit.put("screen", screen);
		send(hit);
	}

	public synchronized void activityStop(Activity activity) {
		openScreens.remove(activity.getClass().getName());
	}

	public synchronized List<String> getOpenScreens() {
		return Collections.unmodifiableList(new ArrayList<String>(openScreens));
	}
}
