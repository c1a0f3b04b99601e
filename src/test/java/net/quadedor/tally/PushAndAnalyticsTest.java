/*
 * Checks how the app talks to the push service and to the trackers. Push requests go to the
 * backend, which records each one, and lastPush reads the newest record. The tag test depends on
 * order: the device is tagged first so later audiences resolve to it, and adding or removing a tag
 * changes whom a later broadcast reaches. The last test reads the hits and open-screen counts of
 * EasyTracker and the foreground flag of UAirship's analytics.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

import net.quadedor.tally.airship.AirshipNotification;
import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.login.LoginActivity;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Push registration, tags and notifications, a push handed to the app, and the analytics. */
public class PushAndAnalyticsTest extends TallyTestCase {

	/**
	 * Newest recorded push request; pushes() gives a copy in arrival order, and an empty list
	 * makes get throw IndexOutOfBoundsException.
	 */
	private static JSONObject lastPush() {
		List<JSONObject> pushes = BackendStandIn.pushes();
		return pushes.get(pushes.size() - 1);
	}

	@Test
	public void theDeviceIsTaggedAtStartAndWithTheUsernameAfterSignIn() throws Exception {
		// onCreate runs again after the sign-in so the device is tagged with that account; the
		// expected set holds "Beta", the email and "1.0".
		Account account = signedInUser("tagged");
		((TallyApplication) app).onCreate();
		String apid = PushManager.shared().getAPID();
		assertNotNull(apid);
		assertEquals(new HashSet<String>(Arrays.asList("Beta", account.email, "1.0")), PushManager.shared().getTags());

		// Setting up MainActivity must post /api/tags/<username>, adding this device's APID, with
		// Basic authorization from Constants.
		Robolectric.buildActivity(MainActivity.class).setup();
		JSONObject tag = lastPush();
		assertEquals("/api/tags/" + account.uname, tag.getString("path"));
		assertEquals(apid, tag.getJSONObject("body").getJSONObject("apids").getJSONArray("add").getString(0));
		assertEquals("Basic " + Constants.URBAN_AIRSHIP_AUTH_STRING_BASE64_TRIM_PROD, tag.getString("authorization"));
	}

	@Test
	public void anOpenedNotificationOpensTheApp() {
		// A received push starts nothing; only an opened notification starts SplashPageActivity,
		// with FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is started from a
		// non-activity context such as the application.
		PushManager.shared().deliver(app, PushManager.ACTION_PUSH_RECEIVED, "Someone voted on your poll!");
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		PushManager.shared().deliver(app, PushManager.ACTION_NOTIFICATION_OPENED, "Someone voted on your poll!");
		settle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashPageActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void notificationsReachTheDevicesTheirAudienceNames() throws Exception {
		Account creator = signedInUser("creator");
		String apid = PushManager.shared().getAPID();
		AirshipNotification push = new AirshipNotification(app);
		// Tagging with the username and "Beta" first gives each tag this device, and settle
		// delivers the sends' results before the vote push.
		push.generateTagJSONAndSend(creator.uname, apid);
		push.generateTagJSONAndSend("Beta", apid);
		settle();

		// The names must come back capitalised as "Ada Lovelace", and the devices list shows the
		// username tag resolved to this one device.
		push.generateJSONVoteAndSend("aDA", "LOVELACE", creator.uname);
		settle();
		JSONObject vote = lastPush();
		assertEquals("/api/push", vote.getString("path"));
		assertEquals("Ada Lovelace voted on your poll!", vote.getJSONObject("body").getJSONObject("notification").getString("alert"));
		assertEquals("all", vote.getJSONObject("body").getString("device_types"));
		assertEquals("[\"" + apid + "\"]", vote.getJSONArray("devices").toString());

		// The broadcast goes to "Beta" but not to the sender's own UID tag.
		push.generateTagJSONAndSend(creator.email, apid);
		// The device carries both "Beta" and the email tag, so Beta's devices minus the email
		// tag's devices leaves none.
		JSONObject sent = push.generateJSONBroadcastAndSend("hello");
		settle();
		assertEquals("{\"AND\":[{\"tag\":\"Beta\"},{\"NOT\":{\"tag\":\"" + creator.email + "\"}}]}", sent.getJSONObject("audience").toString());
		assertEquals(0, lastPush().getJSONArray("devices").length());

		// Removing the email tag posts to /api/tags/<email>; with it gone, the same broadcast
		// reaches the device.
		push.generateRemoveTagsJSONAndSend(new HashSet<String>(Arrays.asList(creator.email)));
		settle();
		assertEquals("/api/tags/" + creator.email, lastPush().getString("path"));
		push.generateJSONBroadcastAndSend("hello again");
		settle();
		assertEquals(1, lastPush().getJSONArray("devices").length());
	}

	@Test
	public void exceptionsAreReportedAndScreensArePairedWithNoNetworkForTheTrackers() {
		// An exception must become an "exception" hit described in the Throwable's toString form,
		// class name then message.
		Analytics.trackThis(app, new IllegalStateException("broken"));
		List<Map<String, String>> hits = EasyTracker.getInstance(app).getHits();
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("exception", hit.get("type"));
		assertEquals("java.lang.IllegalStateException: broken", hit.get("description"));

		// Mixpanel tracks "Opened App" and the Facebook SDK activates the app, with their hosts unreachable.
		String screen = LoginActivity.class.getName();
		// Counts are taken relative to the start, as earlier tests may have left screens counted;
		// setting up the login screen adds one, and stopping both screens removes it and takes the
		// app out of the foreground.
		int open = Collections.frequency(EasyTracker.getInstance(app).getOpenScreens(), screen);
		ActivityController<SplashPageActivity> splash = Robolectric.buildActivity(SplashPageActivity.class).setup();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(open + 1, Collections.frequency(EasyTracker.getInstance(app).getOpenScreens(), screen));
		assertTrue(UAirship.shared().getAnalytics().isAppInForeground());
		splash.stop();
		login.stop();
		assertEquals(open, Collections.frequency(EasyTracker.getInstance(app).getOpenScreens(), screen));
		assertFalse(UAirship.shared().getAnalytics().isAppInForeground());
	}
}
