/*
 * Runs a two-step phone registration screen. The user enters a number, which is normalised to
 * E.164 using the device locale's country as the default region and then posted to the server. A
 * successful reply reveals a code field and a second button, which posts the number together with
 * the code. Each network call runs in an AsyncTask whose onPreExecute shows a progress dialog and
 * whose onPostExecute branches on the reply's "Result" value. The click handlers and both tasks
 * share the view fields and the alertDialog field. Only a successful code check leaves the screen,
 * marking the first-time flow done and opening MainActivity.
 */
package net.quadedor.tally;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Scanner;

import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views in public fields so the inner task classes can read the entered number and code
 * and switch which controls are visible.
 */
public class FirstTimeSubmitNumberActivity extends SherlockActivity {
	public static final String TAG = "FirstTimeSubmitNumberActivity";
	public EditText phoneNumberField, inputVerificationEditText;
	public Button verifyNum, findFriendsButton;
	/**
	 * Shared by the invalid-number dialog and every task error dialog. Each Okay listener hides
	 * whatever dialog this field holds when it is clicked, which is the one most recently created.
	 */
	private AlertDialog alertDialog;
	private AlertDialog.Builder areYouSureBuilder;
	
	private boolean hasNetwork;
	
	/**
	 * Starts false in onCreate and is set to true only when the code check replies Success.
	 */
	private boolean hasVerifiedNumbers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_number_layout);
		
		// The result is discarded; the handlers below fetch the same shared instance again when a
		// button is tapped.
		PhoneNumberUtil.getInstance();
		
		hasVerifiedNumbers = false;

		setupActionBar();
		
		phoneNumberField = (EditText) findViewById(R.id.input_number_field);
		verifyNum = (Button) findViewById(R.id.verify_button_num);
		findFriendsButton = (Button) findViewById(R.id.find_friends_button);
		inputVerificationEditText = (EditText)findViewById(R.id.input_verification_code);
		
		verifyNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputNumber= phoneNumberField.getText().toString();
				
				// isWellFormedSmsAddress is a coarse first filter; the libphonenumber parse below
				// is what rejects numbers it can't read.
				if(PhoneNumberUtils.isWellFormedSmsAddress(inputNumber))
				{
					JSONObject phoneJson = new JSONObject();
					try {
						PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
						// The locale's country code is the default region, used when the input has
						// no leading plus and country code. With country US, "(202) 555-0143"
						// parses and formats to "+12025550143".
						String defaultCountryCode = getApplication().getResources().getConfiguration().locale.getCountry();
						
		 				Phonenumber.PhoneNumber myNumber = null;
		 				myNumber = phoneUtil.parse(inputNumber, defaultCountryCode);
		 				String formatted = phoneUtil.format(myNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
		 				Log.d(TAG,"formatted: " + formatted);
		 				phoneJson.put("phonenumber", formatted);
					} catch (NumberParseException e) {
 						Log.e(TAG,"BAD NUMBER");
 						Analytics.trackThis(getApplication(), e);
						Toast.makeText(FirstTimeSubmitNumberActivity.this, "This isn't a valid phone number", Toast.LENGTH_LONG).show();
						// Returns before the task starts, so nothing is sent for an unparseable
						// number.
						return;
					} catch (JSONException e) {
 						// A JSON error is only printed; the task below still runs with whatever
 						// the object holds.
 						e.printStackTrace();
					}
					// Each tap needs a new task, since an AsyncTask instance can execute only
					// once.
					new sendPhoneNumberAsync().execute(new JSONObject[] {phoneJson});
				} else {
					// Numbers that fail the coarse filter get a dialog here rather than the toast
					// used for parse failures.
					AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
					invalidBuilder.setTitle("Invalid");
					invalidBuilder.setMessage("This isn't a valid phone number.");
					invalidBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.hide();
						}
					});
					// Stored in the shared field so the Okay listener can reach it when clicked.
					alertDialog = invalidBuilder.create();
					alertDialog.show();
				}
			}
		});
		
		findFriendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//get verification code field
				String verificationNumberField = inputVerificationEditText.getText().toString();
				String phonenumberString = phoneNumberField.getText().toString();
				
				// An empty code stops here with a toast and no request. The code itself is sent
				// exactly as typed, with no format check.
				if (!verificationNumberField.equals("")) 
				{
					JSONObject verificationCodeJSON = new JSONObject();
					// The number is re-read and re-normalised from the field rather than reused
					// from step one, so any edit made since then is what gets sent.
					if(PhoneNumberUtils.isWellFormedSmsAddress(phonenumberString))
					{
						try {
							PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	 						String defaultCountryCode = getApplication().getResources().getConfiguration().locale.getCountry();
	 						
	 						Phonenumber.PhoneNumber myNumber = null;
	 						myNumber = phoneUtil.parse(phonenumberString, defaultCountryCode);
	 						String formatted = phoneUtil.format(myNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
	 						verificationCodeJSON.put("phonenumber", formatted);
	 						verificationCodeJSON.put("verification", verificationNumberField);
						} catch (NumberParseException e) {
	 						Log.e(TAG,"BAD NUMBER");
	 						Analytics.trackThis(getApplication(), e);
							Toast.makeText(FirstTimeSubmitNumberActivity.this, "This isn't a valid phone number", Toast.LENGTH_LONG).show();
							return;
						} catch (JSONException e) {
	 						e.printStackTrace();
	 					}
						// The request carries both the E.164 number and the code.
						new sendVerificationNumberAsync().execute(new JSONObject[] {verificationCodeJSON});
					} else {
						Toast.makeText(FirstTimeSubmitNumberActivity.this, "This isn't a valid phone number", Toast.LENGTH_LONG).show();
						// Unlike the first button, a badly formed number here is reported to
						// analytics as an exception and shown as a toast, not a dialog.
						Analytics.trackThis(getApplication(), new Exception("invalid number: " + phonenumberString));
					}
				} else
				{
					Toast.makeText(FirstTimeSubmitNumberActivity.this, "Verification code field can't be empty.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Replaces the action bar's content with a custom layout and hides the icon by giving it a
	 * transparent drawable.
	 */
	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.custom_action_bar_number);
		getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	/**
	 * Sends the normalised number as step one. The dialogs it creates are kept in fields so their
	 * own button listeners can hide them.
	 */
	public class sendPhoneNumberAsync extends AsyncTask<JSONObject, Void, JSONObject> {
		
		private ProgressDialog sendingProgressDialog;
		private AlertDialog successAlertDialog;
		private AlertDialog failureAlertDialog;
		
		/**
		 * Runs on the UI thread before doInBackground, so the progress dialog is visible for the
		 * whole request.
		 */
		protected void onPreExecute() {
			sendingProgressDialog = new ProgressDialog(FirstTimeSubmitNumberActivity.this);
			sendingProgressDialog.setTitle("Sending");
			sendingProgressDialog.setMessage("Verifying Number...");
			sendingProgressDialog.show();
		}
		
		/**
		 * Runs off the UI thread; the reply from NetworkUtils.post is handed unchanged to
		 * onPostExecute.
		 */
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			NetworkUtils myNetworkUtils = new NetworkUtils(FirstTimeSubmitNumberActivity.this);
			JSONObject numberJSON = params[0];
			
			JSONObject returnJSON = myNetworkUtils.post("https://tally-production.example/registerUser/phase_2", numberJSON);
			
			return returnJSON;
		}

		@Override
		protected void onPostExecute(JSONObject returnObject) {
			// A null reply is skipped only for logging. The get call below then throws
			// NullPointerException, which the second catch turns into the generic error dialog.
			if (returnObject != null) {
				Log.d(TAG,"json from posting number: "+ returnObject.toString());
			}
			try {
				// A reply without a "Result" key makes get throw JSONException. A Result other
				// than Success or Failure matches neither branch, so the progress dialog is not
				// dismissed and no dialog is shown.
				if(returnObject.get("Result").equals("Success"))
				{
					sendingProgressDialog.dismiss();
					AlertDialog.Builder phoneNumberSuccessBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
					phoneNumberSuccessBuilder.setTitle("Success");
					phoneNumberSuccessBuilder.setMessage("We've received your phone number. You should receive a text any minute.");
					phoneNumberSuccessBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Okay moves the screen to step two: the code field and second button
							// appear, and the first button is removed from the layout.
							successAlertDialog.hide();
							// GRAPHICAL MODIFICATIONS
							inputVerificationEditText.setVisibility(View.VISIBLE);
							verifyNum.setVisibility(View.GONE);
							findFriendsButton.setVisibility(View.VISIBLE);
						}
					});
					successAlertDialog = phoneNumberSuccessBuilder.create();
					successAlertDialog.show();
				} else if(returnObject.get("Result").equals("Failure"))
				{
					sendingProgressDialog.dismiss();
					AlertDialog.Builder phoneNumberFailureBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
					phoneNumberFailureBuilder.setTitle("Failure");
					phoneNumberFailureBuilder.setMessage("We were unable to send you a text message.  Did you put in the correct number?");
					phoneNumberFailureBuilder.setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							failureAlertDialog.hide();
							
							// Retry re-reads the field, so a corrected number is used. A number
							// that fails the coarse filter makes Retry do nothing beyond closing
							// the dialog.
							String inputNumber= phoneNumberField.getText().toString();
							
							JSONObject phoneNumberJSON = new JSONObject();
							if(PhoneNumberUtils.isWellFormedSmsAddress(inputNumber))
							{
								try {
									PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
									String defaultCountryCode = getApplication().getResources().getConfiguration().locale.getCountry();
									phoneNumberJSON.put("phonenumber", phoneUtil.format(phoneUtil.parse(inputNumber, defaultCountryCode), PhoneNumberUtil.PhoneNumberFormat.E164));
								} catch (NumberParseException e) {
									Log.e(TAG,"BAD NUMBER");
									Analytics.trackThis(getApplication(), e);
									Toast.makeText(FirstTimeSubmitNumberActivity.this, "This isn't a valid phone number", Toast.LENGTH_LONG).show();
									return;
								} catch (JSONException e) {
									e.printStackTrace();
									Analytics.trackThis(getApplication(), e);
								}
			     				// A fresh task instance is started, because this one has already
			     				// run.
			     				new sendPhoneNumberAsync().execute(new JSONObject[] {phoneNumberJSON});
							} 
						}
					});
					phoneNumberFailureBuilder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog, leaving step one's controls in place
							// for another try.
							failureAlertDialog.hide();
							return;
						}
					});
					failureAlertDialog = phoneNumberFailureBuilder.create();
					failureAlertDialog.show();
				}
			} catch (JSONException e) {
				Analytics.trackThis(getApplication(), e);
				// The progress dialog is dismissed on every error path before the error dialog
				// appears.
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemLoggingInBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
				problemLoggingInBuilder.setTitle("Error");
				problemLoggingInBuilder.setMessage("A problem occurred. Please try again later.");
				problemLoggingInBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.hide();
					}
				});
				alertDialog = problemLoggingInBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			} catch (NullPointerException e) {
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemLoggingInBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
				problemLoggingInBuilder.setTitle("Error");
				problemLoggingInBuilder.setMessage("A problem occurred. Please try again later.");
				problemLoggingInBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.hide();
					}
				});
				alertDialog = problemLoggingInBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			} catch (Exception e) {
				// Catches anything else thrown while reading the reply or building the dialogs,
				// and shows the same generic error dialog.
				Analytics.trackThis(getApplication(), e);
				sendingProgressDialog.dismiss();
				AlertDialog.Builder problemLoggingInBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
				problemLoggingInBuilder.setTitle("Error");
				problemLoggingInBuilder.setMessage("A problem occurred. Please try again later.");
				problemLoggingInBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.hide();
					}
				});
				alertDialog = problemLoggingInBuilder.create();
				alertDialog.show();
				e.printStackTrace();
			}
		}	
	}
	
	
	
	
			/**
			 * Sends the number and code as step two through its own connection code, which
			 * attaches the stored cookies to the request.
			 */
			public class sendVerificationNumberAsync extends AsyncTask<JSONObject, Void, JSONObject> {
				
				private ProgressDialog sendingProgressDialog;
				private AlertDialog successAlertDialog;
				private AlertDialog failureAlertDialog;
				
				// Reads the whole stream as one token
				public String getResponseText(InputStream inStream) {
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole stream as one string. An empty stream throws NoSuchElementException,
					// which the last catch in postnum handles.
					return new Scanner(inStream).useDelimiter("\\A").next();
				}
				
				public JSONObject postnum(String urlPath, JSONObject jsonBody) {
					// The cookies stored for the login address are joined with commas into a
					// single Cookie header below.
					MyCookieStore cookieStore = new MyCookieStore(getApplication(), false);
					HttpURLConnection urlConn = null;
					JSONObject authReply = null;
					try {
						//Create connection
						URL url = new URL(urlPath);
						// This is a process-wide system property, so keep-alive is turned off for
						// all later HttpURLConnection use, not just this request.
						System.setProperty("http.keepAlive", "false");
						urlConn = (HttpURLConnection) url.openConnection();
						
						urlConn.setDoInput(true);
						// setDoOutput(true) makes HttpURLConnection send the body as a POST
						// instead of the default GET.
						urlConn.setDoOutput(true);
						urlConn.setUseCaches(false);
						
						String cookie = TextUtils.join(",", cookieStore.get(new URI("https://tally-production.example/login")));
						urlConn.setRequestProperty("Cookie", cookie);
						
						urlConn.setRequestProperty("Content-Type","application/json");
						// The length is the UTF-8 byte count, not the character count; a body
						// holding "é" counts that character as two bytes.
						urlConn.setRequestProperty("Content-Length", ""+jsonBody.toString().getBytes(Charset.forName("UTF-8")).length);
						
						urlConn.connect();
						
						BufferedOutputStream printout = new BufferedOutputStream(urlConn.getOutputStream());
						printout.write(jsonBody.toString().getBytes(Charset.forName("UTF-8")));
						printout.flush();
						printout.close();
						
						// getInputStream throws IOException for error status codes such as 4xx or
						// 5xx, so those replies end in the IOException catch and a null return.
						BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream());
						
						int responseCode;
						
						responseCode = urlConn.getResponseCode();
						
						// The parsed body gets the HTTP status added under "responseCode". A body
						// that isn't a JSON object throws JSONException and yields null.
						authReply = new JSONObject(getResponseText(in));
						authReply.put("responseCode", responseCode);
	
					} catch (UnsupportedEncodingException e) {
						Analytics.trackThis(getApplication(), e);
						Log.d(TAG, "UEE");
						e.printStackTrace();
					} catch (MalformedURLException e) {
						Log.d(TAG, "MUE");
						e.printStackTrace();
						Analytics.trackThis(getApplication(), e);
					} catch (IOException e) {
						Log.d(TAG, "IOE");
						e.printStackTrace();
						Analytics.trackThis(getApplication(), e);
					} catch (JSONException e) {
						Log.d(TAG, "JSE");
						e.printStackTrace();
						Analytics.trackThis(getApplication(), e);
					} catch (Exception e) {
						Log.d(TAG,"EE");
						e.printStackTrace();
						Analytics.trackThis(getApplication(), e);
					} finally {
						// Runs on success and on failure alike, so the connection is released
						// either way.
						if(urlConn != null) {
							urlConn.disconnect();
						}
					}
					
					return authReply;
				}
				
				protected void onPreExecute() {
					sendingProgressDialog = new ProgressDialog(FirstTimeSubmitNumberActivity.this);
					sendingProgressDialog.setTitle("Sending");
					sendingProgressDialog.setMessage("Verifying Code...");
					sendingProgressDialog.show();
				}
				
				/**
				 * Runs off the UI thread; unlike step one, it uses postnum rather than
				 * NetworkUtils.
				 */
				@Override
				protected JSONObject doInBackground(JSONObject... params) {
					
					JSONObject numberJSON = params[0];
					
					JSONObject returnJSON = postnum("https://tally-production.example/registerUser/phase_3", numberJSON);
					
					return returnJSON;
				}

				@Override
				protected void onPostExecute(JSONObject returnObject) {
					// A null reply skips logging and then hits get below, which throws
					// NullPointerException and leads to the generic error dialog.
					if (returnObject != null) {
						Log.d(TAG,"json from posting code: "+ returnObject.toString());
					}
					try {
						if(returnObject.get("Result").equals("Success"))
						{
							// Set before the dialog is shown, so it is true even if the user never
							// taps Continue.
							hasVerifiedNumbers = true;
							sendingProgressDialog.dismiss();
							AlertDialog.Builder phoneNumberSuccessBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
							phoneNumberSuccessBuilder.setTitle("Success");
							phoneNumberSuccessBuilder.setMessage("That's it! You can now find your friends on Tally.");
							phoneNumberSuccessBuilder.setPositiveButton("Continue", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Continue records that the current session's username has
									// finished the first-time flow. It then opens MainActivity and
									// finishes this screen so Back does not return to it.
									FirstTimeSessionTracker firstTimeSessionTracker = new FirstTimeSessionTracker(getApplication());
									SessionManager getUserNameSessionManager = new SessionManager(getApplication());
									String username = getUserNameSessionManager.getUsername();
									firstTimeSessionTracker.setIsNoLongerFirstTime(username);
									Intent mainIntent = new Intent(FirstTimeSubmitNumberActivity.this, MainActivity.class);
									startActivity(mainIntent);
									finish();
								}
							});
							successAlertDialog = phoneNumberSuccessBuilder.create();
							successAlertDialog.show();
						} else if(returnObject.get("Result").equals("Failure"))
						{
							sendingProgressDialog.dismiss();
							AlertDialog.Builder phoneNumberFailureBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
							phoneNumberFailureBuilder.setTitle("Failure");
							phoneNumberFailureBuilder.setMessage("The number was incorrect");
							phoneNumberFailureBuilder.setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									failureAlertDialog.hide();
									
									// Retry re-reads both fields. Unlike the second button, it
									// does not check that the code is non-empty.
									String inputNumber= phoneNumberField.getText().toString();
									String verificationCode = inputVerificationEditText.getText().toString();
									
									JSONObject verificationCodeJSON = new JSONObject();
									// A number that fails the coarse filter makes Retry close the
									// dialog without sending anything.
									if(PhoneNumberUtils.isWellFormedSmsAddress(inputNumber))
									{
										try {
											PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					 						String defaultCountryCode = getApplication().getResources().getConfiguration().locale.getCountry();
					 						
					 						Phonenumber.PhoneNumber myNumber = null;
					 						myNumber = phoneUtil.parse(inputNumber, defaultCountryCode);
					 						String formatted = phoneUtil.format(myNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
					 						Log.d(TAG,"formatted: " + formatted);
					 						verificationCodeJSON.put("phonenumber", formatted);
					 						verificationCodeJSON.put("verification", verificationCode);
										} catch (NumberParseException e) {
					 						Log.e(TAG,"BAD NUMBER");
					 						Analytics.trackThis(getApplication(), e);
											Toast.makeText(FirstTimeSubmitNumberActivity.this, "This isn't a valid phone number", Toast.LENGTH_LONG).show();
											return;
										} catch (JSONException e) {
					 						e.printStackTrace();
					 					}
										// A new task instance is needed for another run.
										new sendVerificationNumberAsync().execute(new JSONObject[] {verificationCodeJSON});
									}
								}
							});
							phoneNumberFailureBuilder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only closes the dialog, leaving the code field and
									// second button visible for another try.
									failureAlertDialog.hide();
									return;
								}
							});
							failureAlertDialog = phoneNumberFailureBuilder.create();
							failureAlertDialog.show();
						}
					} catch (JSONException e) {
						Analytics.trackThis(getApplication(), e);
						sendingProgressDialog.dismiss();
						AlertDialog.Builder problemLoggingInBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
						problemLoggingInBuilder.setTitle("Error");
						// Step two's error dialogs add a hint that the number may already belong
						// to a registered account.
						problemLoggingInBuilder.setMessage("A problem occurred. Please try again later. Have you already registered an account with this number?");
						problemLoggingInBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.hide();
							}
						});
						alertDialog = problemLoggingInBuilder.create();
						alertDialog.show();
						e.printStackTrace();
					} catch (NullPointerException e) {
						Analytics.trackThis(getApplication(), e);
						sendingProgressDialog.dismiss();
						AlertDialog.Builder problemLoggingInBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
						problemLoggingInBuilder.setTitle("Error");
						problemLoggingInBuilder.setMessage("A problem occurred. Please try again later. Have you already registered an account with this number?");
						problemLoggingInBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.hide();
							}
						});
						alertDialog = problemLoggingInBuilder.create();
						alertDialog.show();
						e.printStackTrace();
					} catch (Exception e) {
						Analytics.trackThis(getApplication(), e);
						sendingProgressDialog.dismiss();
						AlertDialog.Builder problemLoggingInBuilder = new AlertDialog.Builder(FirstTimeSubmitNumberActivity.this);
						problemLoggingInBuilder.setTitle("Error");
						problemLoggingInBuilder.setMessage("A problem occurred. Please try again later. Have you already registered an account with this number?");
						problemLoggingInBuilder.setPositiveButton("Okay", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.hide();
							}
						});
						alertDialog = problemLoggingInBuilder.create();
						alertDialog.show();
						e.printStackTrace();
					}
				}	
			}
}
