/*
 * Stand-in for the Urban Airship push client's UAirship, which no registry serves: a plain
 * stand-in of the client on the device, made once the app takes off.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.analytics.Analytics;

public class UAirship {
	private static UAirship shared;
	private final Analytics analytics = new Analytics();

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		shared = new UAirship();
	}

	public static synchronized UAirship shared() {
		return shared;
	}

	public Analytics getAnalytics() {
		return analytics;
	}
}
