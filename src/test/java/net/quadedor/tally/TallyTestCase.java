package net.quadedor.tally;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Window;

import java.net.CookieHandler;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import backend.BackendStandIn;

import net.quadedor.tally.models.Image;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;
import net.quadedor.tally.utils.TallyURL;
import net.quadedor.tally.utils.UserFunctions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app under Robolectric against the backend stand-in, which keeps its accounts for the whole
 * run: each test makes its own. Pictures are drawn for real (native graphics). AsyncTasks run their background work at once, on the caller's
 * thread, and their results come when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TallyTestCase {
	private static int phones;
	protected Application app;

	/** An account of the backend stand-in. */
	protected static class Account {
		String uname, email, password = "secret-pass", phone;
	}

	@Before
	public void startBackend() throws Exception {
		BackendStandIn.start();
		// The login installs its cookie manager process-wide; each test starts signed out.
		CookieHandler.setDefault(null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, for work on threads of its own (the image loader). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			settle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Chooses an item of the activity's options menu, as a tap on it does. */
	protected static void selectMenuItem(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		settle();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void clickPositive(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	protected static String titleOf(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** A new account with a unique name, made through the app's own network classes. */
	protected Account register(String name) throws Exception {
		Account account = new Account();
		account.uname = name + UUID.randomUUID().toString().substring(0, 6);
		account.email = account.uname + "@mail.example";
		JSONObject body = new JSONObject().put("fname", name).put("lname", "tester").put("uname", account.uname)
				.put("email", account.email).put("password", account.password);
		new NetworkUtils(app).post(TallyURL.REGISTER, body);
		return account;
	}

	/** Signs in as the app does, keeping the reply in the session. */
	protected void signIn(Account account) throws Exception {
		new SessionManager(app).createLoginSession(new UserFunctions(app).loginUser(account.email, account.password));
	}

	/**
	 * A two-picture poll from the signed-in user, sent to the given usernames, made with the app's
	 * own Poll and posted to the create address as the app posts it.
	 */
	protected JSONObject createPoll(String caption, String... recipients) throws Exception {
		return createPoll(1, caption, recipients);
	}

	protected JSONObject createPoll(int layout, String caption, String... recipients) throws Exception {
		Bitmap left = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		left.eraseColor(Color.RED);
		Bitmap right = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		right.eraseColor(Color.BLUE);
		Poll poll = new Poll(app, new Image("left.jpg"), new Image("right.jpg"), layout);
		poll.setCaption(caption);
		JSONObject json = poll.createPollJSON(left, right).put("friends", new JSONArray(recipients));
		return new NetworkUtils(app).post("https://polls.example/create", json);
	}

	/** Runs action with every TLS handshake failing, as with no network. */
	protected static void offline(Runnable action) throws Exception {
		SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext none = SSLContext.getInstance("TLS");
		none.init(null, new TrustManager[0], null);
		HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
		try {
			action.run();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(online);
		}
	}

	/** A phone number, in E.164, that no account of this run has. */
	protected static String newPhone() {
		return "+1650555" + (1000 + phones++);
	}

	/** A new account, signed in, with a verified phone number and the first-time screens behind it. */
	protected Account signedInUser(String name) throws Exception {
		String phone = newPhone();
		Account account = register(name);
		signIn(account);
		NetworkUtils net = new NetworkUtils(app);
		net.post("https://tally-production.example/registerUser/phase_2", new JSONObject().put("phonenumber", phone));
		String code = BackendStandIn.textTo(phone).replaceAll("\\D", "");
		net.post("https://tally-production.example/registerUser/phase_3", new JSONObject().put("phonenumber", phone).put("verification", code));
		account.phone = phone;
		new FirstTimeSessionTracker(app).setIsNoLongerFirstTime(account.uname);
		return account;
	}
}
