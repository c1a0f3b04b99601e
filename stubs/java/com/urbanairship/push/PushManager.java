/*
 * Stand-in for the Urban Airship push client's PushManager, which no registry serves: a plain
 * stand-in of the client on the device. It keeps the APID, the tags and the receiver it is
 * given, and hands a push to that receiver the way the client does, as an intent.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static PushManager shared;
	private final String apid = UUID.randomUUID().toString();
	private boolean pushEnabled;
	private Class<?> intentReceiver;
	private Set<String> tags = new HashSet<String>();

	public static synchronized PushManager shared() {
		if (shared == null) {
			shared = new PushManager();
		}
		return shared;
	}

	public static void enablePush() {
		shared().pushEnabled = true;
	}

	public void setIntentReceiver(Class<?> receiver) {
		this.intentReceiver = receiver;
	}

	public String getAPID() {
		return pushEnabled ? apid : null;
	}

	public synchronized void setTags(Set<String> tags) {
		this.tags = new HashSet<String>(tags);
	}

	public synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(tags);
	}

	/** Hands a push (received, or its notification opened) to the app's receiver. */
	public void deliver(Context context, String action, String alert) {
		if (pushEnabled && intentReceiver != null) {
			Intent intent = new Intent(action).setClass(context, intentReceiver);
			intent.putExtra(EXTRA_ALERT, alert);
			context.sendBroadcast(intent);
		}
	}
}
