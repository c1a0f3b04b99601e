/*
 * Checks the sign-up form when the button is pressed and posts it as JSON to the register address
 * off the main thread. On a "Success" result it starts LoginActivity with the email and password
 * typed, marked as coming from registering. Back returns to the splash page rather than the
 * previous screen.
 */
package net.quadedor.tally.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import net.quadedor.tally.R;
import net.quadedor.tally.SplashPageActivity;
import net.quadedor.tally.login.LoginActivity;
import net.quadedor.tally.login.LoginJSONParser;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.FieldValidatorUtil;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a new account, then hands the email and password to LoginActivity, which signs in.
 */
public class RegisterActivity extends SherlockActivity {
	private EditText firstName, lastName, username, email, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		firstName = (EditText) findViewById(R.id.register_first_name);
		lastName = (EditText) findViewById(R.id.register_last_name);
		username = (EditText) findViewById(R.id.register_username);
		email = (EditText) findViewById(R.id.register_email);
		password = (EditText) findViewById(R.id.register_password);

		((Button) findViewById(R.id.register_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The names pair with the fields by index. The first empty field in this order is
				// named and stops the submit, so an empty form reports "First name field empty".
				String[] names = { "First name", "Last name", "Username", "Email", "Password" };
				EditText[] fields = { firstName, lastName, username, email, password };
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].getText().toString().equals("")) {
						Toast.makeText(getApplication(), names[i] + " field empty", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The length must exceed 6: "short" (5 characters) is refused and "long enough"
				// (11) passes.
				if (!FieldValidatorUtil.passwordValidator(password.getText().toString())) {
					Toast.makeText(getApplication(), "Password must be greater than 6 characters", Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject account = new JSONObject();
				try {
					account.put(LoginJSONParser.KEY_F_NAME, firstName.getText().toString());
					account.put(LoginJSONParser.KEY_L_NAME, lastName.getText().toString());
					account.put(LoginJSONParser.KEY_USERNAME, username.getText().toString());
					account.put(LoginJSONParser.KEY_EMAIL, email.getText().toString());
					account.put("password", password.getText().toString());
				} catch (JSONException e) {
					// A failed put is only tracked; the account is still sent with whatever was
					// put.
					Analytics.trackThis(getApplication(), e);
				}
				new RegisterAsync().execute(account);
			}
		});
	}

	private class RegisterAsync extends AsyncTask<JSONObject, Void, JSONObject> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Shown before the request and dismissed first in onPostExecute, whatever the outcome.
			progressDialog = ProgressDialog.show(RegisterActivity.this, "Registering", "Making your account...");
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return new NetworkUtils(RegisterActivity.this).post(TallyURL.REGISTER, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject reply) {
			progressDialog.dismiss();
			// Any other JSON reply is read as a taken email or username. Null, which NetworkUtils
			// gives on any failure, gets the general message.
			if (reply != null && "Success".equals(reply.optString("Result"))) {
				Intent login = new Intent(RegisterActivity.this, LoginActivity.class);
				login.putExtra("cameFromRegister", true);
				// The extras are read from the fields again, not from the JSON that was sent.
				login.putExtra("email", email.getText().toString());
				login.putExtra("password", password.getText().toString());
				startActivity(login);
				// Finishing keeps this form off the back stack once the account exists.
				finish();
			} else if (reply != null) {
				Toast.makeText(getApplication(), "That email or username is already taken.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplication(), "A problem occurred. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, SplashPageActivity.class));
		finish();
	}
}
