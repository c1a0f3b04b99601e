/*
 * Stand-in for the Urban Airship push client's Analytics, which no registry serves: counts the
 * activities in the foreground instead of reporting app sessions to the push service.
 */
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
	private int startedActivities;

	public synchronized void activityStarted(Activity activity) {
		startedActivities++;
	}

	public synchronized void activityStopped(Activity activity) {
		startedActivities--;
	}

	public synchronized boolean isAppInForeground() {
		return startedActivities > 0;
	}
}
