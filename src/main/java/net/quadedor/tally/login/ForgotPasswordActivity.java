/*
 * Drives a two-step password reset against the server. The first button builds a phase-one URL
 * from the email and posts an empty JSON body; the second button posts the verification code and
 * new password to a phase-two URL built from the same email field. Each request runs in its own
 * AsyncTask: a progress dialog is shown on the UI thread, NetworkUtils posts on a background
 * thread, and onPostExecute reads the "Result" key to show a success, failure-with-retry or
 * generic error dialog. The Okay button on the phase-one success dialog shows the code and
 * password fields and the second button, and hides the first button. Both tasks read the
 * activity's views, and their error dialogs share the alertDialog field.
 */
package net.quadedor.tally.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import net.quadedor.tally.R;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.FieldValidatorUtil;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends SherlockActivity {

	public static final String TAG = "FirstTimeSubmitNumberActivity";

	public EditText emailField;
	public EditText inputVerificationEditText;
	public EditText inputNewPasswordEditText;
	public Button verifyEmailButton;
	public Button verifyCodeAndNewPWButton;

	private boolean hasVerifiedNumbers;
	private boolean hasNetwork;

	private AlertDialog alertDialog;

	private AlertDialog.Builder areYouSureBuilder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		// Starts false for each new activity instance; only a "Success" reply in
		// SendVerificationNumberAsync sets it to true.
		hasVerifiedNumbers = false;

		setupActionBar();

		emailField = (EditText) findViewById(R.id.input_email_field);
		verifyEmailButton = (Button) findViewById(R.id.verify_email_forgot_pw);
		verifyCodeAndNewPWButton = (Button) findViewById(R.id.verify_code_and_new_pw);
		inputVerificationEditText = (EditText) findViewById(R.id.input_verification_code_forgot_pw);
		inputNewPasswordEditText = (EditText) findViewById(R.id.input_new_pw);

		// Phase one has no client-side check on the email; it reaches the server only through the
		// URL from TallyURL, since SendEmailAsync posts an empty body.
		verifyEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputEmail = emailField.getText().toString();
				String url = TallyURL.getForgotPasswordURLPhase1(inputEmail);
				new SendEmailAsync().execute(url);
			}
		});

		verifyCodeAndNewPWButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String code = inputVerificationEditText.getText().toString();
                String email = emailField.getText().toString();
                String password = inputNewPasswordEditText.getText().toString();
                
                // Checks run in order and the first one that fails shows its toast and sends
                // nothing. For example, with an empty password and an empty code only "Password
                // field can't be empty." appears, and the code check is never reached.
                if (password.equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this,
                            "Password field can't be empty.", Toast.LENGTH_LONG)
                            .show();
                } else if (!FieldValidatorUtil.passwordValidator(password)) {
                    Toast.makeText(ForgotPasswordActivity.this,
                            "Password must be greater than 6 characters",
                            Toast.LENGTH_LONG).show();
                } else if (code.equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this,
                            "Verification code field can't be empty.", Toast.LENGTH_LONG)
                            .show();
                } else {
                	// put with a literal key and a String value does not throw in practice; the
                	// catch exists because JSONException is a checked exception.
                	JSONObject verificationCodeJSON = new JSONObject();
    				try {
    					verificationCodeJSON.put("resetCode", code);
    					verificationCodeJSON.put("password", password);
    				} catch (JSONException e) {
    					e.printStackTrace();
    					Analytics.trackThis(getApplication(), e);
    				}
    				// The email is read again at click time, so an email edited after phase one
    				// changes the phase-two URL.
    				String url = TallyURL.getForgotPasswordURLPhase2(email);
                    new SendVerificationNumberAsync(verificationCodeJSON).execute(url);
                }
			}
		});
	
	}

	/**
	 * Replaces the title with a custom layout and shows home as up, using the back-arrow drawable
	 * as the logo and a transparent icon.
	 */
	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.custom_action_bar_forgot_password);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_action_nav_back);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * Closes the activity immediately with no confirmation, so a reset in progress is abandoned.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * The up/home item closes the activity and returns true to mark it handled; every other item
	 * goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * Phase-one request: posts to the URL passed to execute and turns the server reply into a
	 * dialog.
	 */
	public class SendEmailAsync extends AsyncTask<String, Void, JSONObject> {
		
		private ProgressDialog sendingProgressDialog;
		/**
		 * Each dialog is stored so its own button listener can hide it after the builder has
		 * created it.
		 */
		private AlertDialog successAlertDialog;
		private AlertDialog failureAlertDialog;
		
		@Override
		protected void onPreExecute() {
			// Shows a box to suspend the user until the activity is done
			sendingProgressDialog = new ProgressDialog(ForgotPasswordActivity.this);
			sendingProgressDialog.setTitle("Sending");
			sendingProgressDialog.setMessage("Verifying Email...");
			sendingProgressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// A new NetworkUtils is made on every run. Its result may be null, which onPostExecute
			// has to handle.
			NetworkUtils util = new NetworkUtils(ForgotPasswordActivity.this);

			// The body is always an empty object; the email travels only in the URL.
			JSONObject emailJSON = new JSONObject();
			String url = params[0];
			JSONObject returnJSON = util.post(url, emailJSON);
			return returnJSON;
		}
		
		@Override
		protected void onPostExecute(JSONObject returnObject) {
			// The null guard matters because this call sits outside the try, and toString on null
			// would throw uncaught.
			if (returnObject != null) {
				Log.d(TAG, "json from posting number: " + returnObject.toString());
			}
			try {
				if (returnObject.get("Result").equals("Success")) {
					sendingProgressDialog.dismiss();
					AlertDialog.Builder successBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
					successBuilder.setTitle("Success");
					successBuilder.setMessage("We've received your email address. You should receive a text message any minute.");
					successBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reveals the phase-two controls and removes the phase-one button, so
							// a resend from this point can only come from a failure dialog's
							// Retry.
							successAlertDialog.hide();
							inputVerificationEditText.setVisibility(View.VISIBLE);
							inputNewPasswordEditText.setVisibility(View.VISIBLE);
							verifyEmailButton.setVisibility(View.GONE);
							verifyCodeAndNewPWButton.setVisibility(View.VISIBLE);
						}
					});
					successAlertDialog = successBuilder.create();
					successAlertDialog.show();
				} else if (returnObject.get("Result").equals("Failure")) {
					sendingProgressDialog.dismiss();
					AlertDialog.Builder failureBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
					failureBuilder.setTitle("Failure");
					failureBuilder.setMessage("We were unable to send you a text message.  Did you put in the correct email?");
					// Retry reads the email field again and starts a fresh task, because an
					// AsyncTask instance can be executed only once.
					failureBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							failureAlertDialog.hide();
							String email = emailField.getText().toString();
							String url = TallyURL.getForgotPasswordURLPhase1(email);
							new SendEmailAsync().execute(url);
						}
					});
					failureBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {failureAlertDialog.hide();
						}
					});
					failureAlertDialog = failureBuilder.create();
					failureAlertDialog.show();
				}
			} catch (JSONException e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
				problemBuilder.setTitle("Error");
				problemBuilder.setMessage("A problem occurred. Please try again later.");
				problemBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {alertDialog.hide();
					}
				});
				alertDialog = problemBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			} catch (NullPointerException e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
				problemBuilder.setTitle("Error");
				problemBuilder.setMessage("A problem occurred. Please try again later.");
				problemBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {alertDialog.hide();
					}
				});
				alertDialog = problemBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			} catch (Exception e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
				problemBuilder.setTitle("Error");
				problemBuilder.setMessage("A problem occurred. Please try again later.");
				problemBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {alertDialog.hide();
					}
				});
				alertDialog = problemBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Phase-two request: posts the code and password body supplied by the caller and finishes the
	 * activity on success.
	 */
	public class SendVerificationNumberAsync extends AsyncTask<String, Void, JSONObject> {

		private JSONObject json;
		private ProgressDialog sendingProgressDialog;
		private AlertDialog successAlertDialog;
		private AlertDialog failureAlertDialog;
		
		/**
		 * Stores the body built by the caller; doInBackground posts it as is.
		 */
		public SendVerificationNumberAsync(JSONObject jsonToSend) {
			this.json = jsonToSend;
		}
		
		@Override
		protected void onPreExecute() {
			// Shows a box to suspend the user until the activity is done
			sendingProgressDialog = new ProgressDialog(ForgotPasswordActivity.this);
			sendingProgressDialog.setTitle("Sending");
			sendingProgressDialog.setMessage("Verifying Code...");
			sendingProgressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NetworkUtils util = new NetworkUtils(ForgotPasswordActivity.this);
			String url = params[0];
			// Unlike phase one, the body here carries data, with the keys "resetCode" and
			// "password".
			JSONObject returnJSON = util.post(url, json);
			return returnJSON;
		}

		@Override
		protected void onPostExecute(JSONObject returnObject) {
			if (returnObject != null) {
				Log.d(TAG, "json from posting code: " + returnObject.toString());
			}
			try {
				// Success marks the reset as verified. The only button, "Back To Login", finishes
				// this activity.
				if (returnObject.get("Result").equals("Success")) {
					hasVerifiedNumbers = true;
					sendingProgressDialog.dismiss();
					AlertDialog.Builder successBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
					successBuilder.setTitle("Success");
					successBuilder.setMessage("That's it! You can now login with your new password.");
					successBuilder.setPositiveButton("Back To Login",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					successAlertDialog = successBuilder.create();
					successAlertDialog.show();
				} else if (returnObject.get("Result").equals("Failure")) {
					sendingProgressDialog.dismiss();
					AlertDialog.Builder failureBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
					failureBuilder.setTitle("Failure");
					failureBuilder.setMessage("The number was incorrect");
					// Retry builds the body again from the current code and password fields and
					// the URL from the current email, so corrections typed after the failure are
					// sent. Like the first click, it needs a new task instance.
					failureBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							failureAlertDialog.hide();
							String email = emailField.getText().toString();
							String url = TallyURL.getForgotPasswordURLPhase2(email);
			                String code = inputVerificationEditText.getText().toString();
			                String password = inputNewPasswordEditText.getText().toString();
							
							JSONObject verificationCodeJSON = new JSONObject();
							try {
								verificationCodeJSON.put("resetCode", code);
								verificationCodeJSON.put("password", password);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							new SendVerificationNumberAsync(verificationCodeJSON).execute(url);
						}
					});
					failureBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {failureAlertDialog.hide();
						}
					});
					failureAlertDialog = failureBuilder.create();
					failureAlertDialog.show();
				}
			} catch (JSONException e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
				problemBuilder.setTitle("Error");
				problemBuilder.setMessage("A problem occurred. Please try again later.");
				problemBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {alertDialog.hide();
					}
				});
				alertDialog = problemBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			} catch (NullPointerException e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
				problemBuilder.setTitle("Error");
				problemBuilder.setMessage("A problem occurred. Please try again later.");
				problemBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {alertDialog.hide();
					}
				});
				alertDialog = problemBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			} catch (Exception e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);
				problemBuilder.setTitle("Error");
				problemBuilder.setMessage("A problem occurred. Please try again later.");
				problemBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {alertDialog.hide();
					}
				});
				alertDialog = problemBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			}
		}
	}

}
