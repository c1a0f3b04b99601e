/*
 * Checks, on the app shared through TallyTestCase, the account rules the jobs rely on.
 * SessionManager keeps the fields of a login reply and reports an update once the installed
 * versionName changes. MyCookieStore keeps one cookie list across the backend's host names, and an
 * expired cookie or a store built with true leaves that list empty. NetworkUtils returns null and
 * records one analytics hit for each failed or non-JSON reply, and a password needs more than six
 * characters.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.utils.FieldValidatorUtil;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;

import org.json.JSONObject;
import org.junit.Test;

/** The session, cookie, network and validation rules that the account jobs rest on. */
public class AccountRulesTest extends TallyTestCase {

	@Test
	public void sessionKeepsTheLoginReplyUntilClearedOrTheAppIsUpdated() throws Exception {
		SessionManager session = new SessionManager(app);
		assertFalse(session.isLoggedIn());
		// The reply's UID and group keys are what getUID and getGroup return afterwards, and
		// isLoggedIn turns true once createLoginSession has stored them.
		session.createLoginSession(new JSONObject().put("UID", "u@mail.example").put("uname", "u").put("group", "Beta"));
		assertTrue(session.isLoggedIn());
		assertEquals("u@mail.example", session.getUID());
		assertEquals("Beta", session.getGroup());
		// isUpdate is false right after login but must follow a change of the installed
		// versionName, here set to "2.0" through the shadow package manager after the session was
		// built.
		assertFalse(session.isUpdate());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		assertTrue(session.isUpdate());

		// After clearAll, getUsername gives the empty string rather than null.
		session.clearAll();
		assertFalse(session.isLoggedIn());
		assertEquals("", session.getUsername());
	}

	@Test
	public void cookiesAreKeptForEveryHostOfTheBackendAndALoginStartsAfresh() throws Exception {
		// Each step builds a new MyCookieStore, so the cookie has to persist in the app's storage
		// rather than in one instance, and a cookie added under one backend host comes back for a
		// request to another.
		new MyCookieStore(app, false).add(new URI("https://tally-production.example/login"), new HttpCookie("session", "abc"));
		List<HttpCookie> cookies = new MyCookieStore(app, false).get(new URI("https://polls-backend.example/login"));
		assertEquals("[session=abc]", cookies.toString());

		// A cookie with max age 0 is already expired, and adding it under the same name leaves no
		// stored cookie at all.
		HttpCookie expired = new HttpCookie("session", "abc");
		expired.setMaxAge(0);
		new MyCookieStore(app, false).add(new URI("https://polls.example/create"), expired);
		assertTrue(new MyCookieStore(app, false).getCookies().isEmpty());

		new MyCookieStore(app, false).add(new URI("https://tally-production.example/login"), new HttpCookie("session", "old"));
		// Constructing the store with true clears what a previous login left, as a fresh login
		// needs.
		assertTrue(new MyCookieStore(app, true).getCookies().isEmpty());
	}

	@Test
	public void networkUtilsGivesNullForAFailedOrNonJsonReplyAndTracksIt() throws Exception {
		NetworkUtils net = new NetworkUtils(app);
		// Hits are counted from this baseline because earlier work in the run may already have
		// sent some.
		int tracked = EasyTracker.getInstance(app).getHits().size();
		assertNull(net.get("http://www.google.com"));
		assertNull(net.get("https://polls-backend.example/no/such/route"));
		// Two null replies must add exactly two hits, one per failed call.
		assertEquals(tracked + 2, EasyTracker.getInstance(app).getHits().size());

		// An empty registration body still gives a JSONObject, with Result "Failure" and
		// responseCode 200 alongside it.
		JSONObject reply = net.post("https://tally-production.example/registerUser/phase_1", new JSONObject());
		assertEquals("Failure", reply.getString("Result"));
		assertEquals(200, reply.getInt("responseCode"));
	}

	@Test
	public void passwordsMustBeLongerThanSixCharacters() {
		// Six characters fail and seven pass, so the rule is a length strictly greater than six.
		assertFalse(FieldValidatorUtil.passwordValidator("123456"));
		assertTrue(FieldValidatorUtil.passwordValidator("1234567"));
	}
}
