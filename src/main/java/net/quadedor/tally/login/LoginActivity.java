/*
 * Shows the login form, checks that both fields are filled, then runs two background tasks in a
 * chain. NetCheck confirms the device is online with a real HTTP request, and only on success
 * starts ProcessLogin. ProcessLogin sends the credentials through UserFunctions, rebuilds the
 * stored session from the reply and opens either the phone-number screen or the main screen. When
 * launched from registration with the cameFromRegister extra, the form is prefilled and login
 * starts without a tap. Back and the action-bar Up button both return to the splash page, and the
 * lifecycle callbacks report screen starts and stops to analytics.
 */
package net.quadedor.tally.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.quadedor.tally.FirstTimeSessionTracker;
import net.quadedor.tally.FirstTimeSubmitNumberActivity;
import net.quadedor.tally.R;
import net.quadedor.tally.SplashPageActivity;
import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.profile.ProfilePicSessionManager;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.SessionManager;
import net.quadedor.tally.utils.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the LoginActivity. This Activity is launched whenever the user
 * needs to login.
 */
public class LoginActivity extends SherlockActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private Button btnLogin;
	private Button passreset;
	private EditText inputEmail;
	private EditText inputPassword;
	private TextView forgotPasswordTextView;
	private Tracker myTracker;
	private boolean cameFromRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// this is for showing a custom action bar
		setupActionBar();

		// starting session manager
		SessionManager sess = new SessionManager(this);

		myTracker = EasyTracker.getInstance(this);

		// Checking extras for string "cameFromRegister"
		Bundle extras = getIntent().getExtras();
		// The flag defaults to false first. When the intent has no extras, getBoolean on the null
		// bundle throws, the catch leaves the flag false, and the screen takes the stored-UID path
		// below.
		cameFromRegister = false;
		try {
			cameFromRegister = extras.getBoolean("cameFromRegister");
		} catch (Exception e) {
			e.printStackTrace();
			Analytics.trackThis(getApplication(), e);
		}

		inputEmail = (EditText) findViewById(R.id.login_email);
		inputPassword = (EditText) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_button);
		forgotPasswordTextView = (TextView) findViewById(R.id.forgot_password_textview);

		// fills the email field with the stored UID, or with the
		// credentials passed on from registration
		if (cameFromRegister) {
			// These are the credentials handed over by registration. Login starts right away only
			// when both are non-empty, so an empty password leaves the user on the filled form.
			String password = extras.getString("password");
			String email = extras.getString("email");
			inputEmail.setText(email);
			inputPassword.setText(password);
			if (!inputEmail.getText().toString().equals("")
					&& !inputPassword.getText().toString().equals("")) {
				NetAsync();
			}
		} else if (sess.getUID() != null) {
			// Only the email is prefilled from the UID that SessionManager keeps; the password
			// field stays empty.
			inputEmail.setText(sess.getUID());
		}

		/**
		 * Run network call when btnLogin is clicked
		 * */
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both fields filled starts the network check and then login. Otherwise the toast
				// names what is missing: for example, email "a@b" with an empty password reaches
				// the second branch and shows "Password field empty".
				if (!inputEmail.getText().toString().equals("")
						&& !inputPassword.getText().toString().equals("")) {
					NetAsync();
				} else if (!inputEmail.getText().toString().equals("")) {
					Toast.makeText(getApplication(), "Password field empty",
							Toast.LENGTH_SHORT).show();
				} else if (!inputPassword.getText().toString().equals("")) {
					Toast.makeText(getApplication(), "Email field empty",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplication(),
							"Email and Password field are empty",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Listener for forgot password click
		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent forgotPasswordActivityIntent = new Intent(
						LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(forgotPasswordActivityIntent);
			}
		});
	}

	/**
	 * Async Task to check whether internet connection is working.
	 * */
	private class NetCheck extends AsyncTask<String, String, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute on both outcomes, before any
		 * login dialog appears.
		 */
		private ProgressDialog nDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			nDialog = new ProgressDialog(LoginActivity.this);
			nDialog.setTitle("Checking Network");
			nDialog.setMessage("Loading..");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
		}

		/**
		 * Gets current device state and checks for working internet connection
		 * by trying Google.
		 * */
		@Override
		protected Boolean doInBackground(String... args) {

			// Two checks: the system must report an active connected network, and then a real
			// request must succeed. A network that is up but has no route out only fails at the
			// request.
			ConnectivityManager cm = (ConnectivityManager) LoginActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				try {
					URL url = new URL("http://www.google.com");
					HttpURLConnection urlc = (HttpURLConnection) url
							.openConnection();
					// The connect attempt gives up after 3000 ms; the IOException is caught and
					// the method returns false.
					urlc.setConnectTimeout(3000);
					urlc.connect();
					if (urlc.getResponseCode() == 200) {
						return true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Analytics.trackThis(getApplication(), e);
				} catch (IOException e1) {
					e1.printStackTrace();
					Analytics.trackThis(getApplication(), e1);
				}
			}
			// Reached when there is no connected network, when the status is anything but 200, or
			// after a caught exception.
			return false;
		}

		/**
		 * If Network is working, then this attempts to login.
		 * */
		@Override
		protected void onPostExecute(Boolean th) {
			try {
				// ProcessLogin runs only on a true result. The check dialog is dismissed in both
				// branches so it never stays on screen behind the login dialog.
				if (th == true) {
					nDialog.dismiss();
					new ProcessLogin().execute();
				} else {
					nDialog.dismiss();
					Toast.makeText(getApplication(), "A problem occurred. Please try again later.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Analytics.trackThis(getApplication(), e);
			}
		}
	}

	/**
	 * Async Task to get and send data to Server.
	 * */
	private class ProcessLogin extends AsyncTask<String, String, JSONObject> {
		/**
		 * Read from the views in onPreExecute, on the UI thread, because doInBackground runs on a
		 * worker thread and must not touch the views.
		 */
		String email, password;
		SessionManager sm;

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Looks the fields up again and stores them back into the activity fields before
			// reading their text.
			inputEmail = (EditText) findViewById(R.id.login_email);
			inputPassword = (EditText) findViewById(R.id.login_password);
			email = inputEmail.getText().toString();
			password = inputPassword.getText().toString();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Logging in ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Any exception from loginUser is logged and reported, and json stays null for
			// onPostExecute.
			UserFunctions userFunction = new UserFunctions(getApplication());
			JSONObject json = null;
			try {
				json = userFunction.loginUser(email, password);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				Analytics.trackThis(getApplication(), e);
			} catch (Exception e) {
				e.printStackTrace();
				Analytics.trackThis(getApplication(), e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// Both keys must be present. getString throws JSONException for a missing key,
				// which shows "Incorrect username or password." A null json throws in this line
				// and reaches the general catch, which shows the generic error toast.
				if (json.getString("email") != null
						&& json.getString("uname") != null) {
					pDialog.setMessage("Loading User Space");
					pDialog.setTitle("Getting Data");

					sm = new SessionManager(getApplication());
					// The old session is wiped before the new one is written, so no value from a
					// previous account survives.
					sm.clearAll();
					sm.createLoginSession(json);

					// Mixpanel Tracking
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(
							getApplication(),
							"YOUR_MIXPANEL_TOKEN");
					mixpanel.track("Login", new JSONObject());

					Intent main;

					// Check if user has a phonenumber
					// Login activity for first time checker
					new FirstTimeSessionTracker(getApplication());

					String num = json.getString("phonenumber");
					String profPic = json
							.getString("profileImageURL");
					// The server sends the literal string "None" for a user with no phone number;
					// that user goes to the number entry screen. Otherwise the user, keyed by
					// uname, is marked as no longer first-time and goes to the main screen.
					if (num.equals("None")) {
						main = new Intent(getApplication(),
								FirstTimeSubmitNumberActivity.class);
						finish();
					} else {
						// If the user already had been logged in once (from
						// first time session manager)
						String username = json
								.getString("uname");
						FirstTimeSessionTracker ftst = new FirstTimeSessionTracker(
								getApplication());
						ftst.setIsNoLongerFirstTime(username);

						main = new Intent(getApplication(), MainActivity.class);
					}
					// A profile picture path is saved only when the reply holds a non-empty one.
					if (!(profPic.equals("")) && (profPic != null)) {
						ProfilePicSessionManager profsess = new ProfilePicSessionManager(
								getApplication());
						profsess.setProfilePicPath(profPic);

					}

					// CLEAR_TOP removes activities above the target if it is already on the back
					// stack.
					main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pDialog.dismiss();
					// The dialog is dismissed before the new screen starts, and this activity then
					// finishes so Back does not return to the login form.
					startActivity(main);
					finish();
				} else {
					// Error in login
					pDialog.dismiss();
					Toast.makeText(getApplication(),
							"Incorrect username or password.",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				pDialog.dismiss();
				Toast.makeText(getApplication(),
						"Incorrect username or password.", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
				Analytics.trackThis(getApplication(), e);
			} catch (Exception e) {
				pDialog.dismiss();
				Toast.makeText(getApplication(), "A problem occurred. Please try again later.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				Analytics.trackThis(getApplication(), e);
			}
		}
	}

	/**
	 * Checks network and tries to login user.
	 */
	public void NetAsync() {
		new NetCheck().execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so both analytics services see matching start and stop events for
		// this screen.
		EasyTracker.getInstance(this).activityStart(this);
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}

	@Override
	public void onBackPressed() {
		// Back opens the splash page and closes this screen instead of returning to whatever was
		// below on the stack.
		Intent splashIntent = new Intent(getApplication(),
				SplashPageActivity.class);
		startActivity(splashIntent);
		finish();
		return;
	}

	public void onResume() {
		super.onResume();

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up acts the same as Back: it opens the splash page and finishes this screen.
			Intent splashIntent = new Intent(LoginActivity.this,
					SplashPageActivity.class);
			startActivity(splashIntent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupActionBar() {
		// Removes activity title in actionbar
		getSupportActionBar().setCustomView(R.layout.custom_action_bar_login);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Shows the back button in the action bar view when true
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Enables the up button in the actionbar view when true
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Replaces the tally logo icon with the back button
		getSupportActionBar().setLogo(R.drawable.ic_action_nav_back);
		// Disables the tally logo icon that replaces the up carat
		getSupportActionBar().setIcon(android.R.color.transparent);
		// Makes getCustomView true for action bar
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

}
