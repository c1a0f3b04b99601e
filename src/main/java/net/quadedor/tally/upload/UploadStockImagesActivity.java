/*
 * Builds a two-image poll from gallery picks and posts it as JSON. Tapping either image button
 * opens a one-item dialog that launches ImageChooserManager; its result comes back through
 * onActivityResult, then submit, then onImageChosen. onImageChosen fills the top/left button on
 * the first pick and the bottom/right button on every later pick, tracked by isFirst. Menu items
 * swap between the two layouts, resetting isFirst, or call upload, which builds the JSON and hands
 * it to ASyncPostPoll. That task shows a progress dialog, posts in the background and ends in a
 * success or failure dialog; retry re-posts the same JSON. chooserType and filePath are saved
 * across recreation so the chooser can be rebuilt before a pending result is submitted.
 */
package net.quadedor.tally.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torbevio.imagechooser.api.ChosenImage;
import com.torbevio.imagechooser.api.ImageChooserListener;
import com.torbevio.imagechooser.api.ImageChooserManager;
import com.facebook.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import net.quadedor.tally.R;
import net.quadedor.tally.utils.BitmapUtils;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadStockImagesActivity extends SherlockFragmentActivity implements ImageChooserListener {

	/**
	 * Same values as the platform's Activity.RESULT_OK and RESULT_CANCELED; onActivityResult
	 * compares resultCode against this -1.
	 */
	public final static int RESULT_OK = -1;
	public final static int RESULT_CANCELLED = 0;
	
	private ImageButton topOrLeftImage;
	private ImageButton bottomOrRightImage;
	private EditText captionText;
	private ImageChooserManager imageChooserManager;
	
	private static final String TAG = "UploadStockImagesActivity";
	private final static int PICK_FROM_CAMERA = 0;
	private final static int PICK_FROM_GALLERY = 1;
	/**
	 * True until the first image is placed; afterwards every pick goes to the second button, so a
	 * third pick replaces the second image.
	 */
	private boolean isFirst = true;
	/**
	 * Path returned by choose(); saved with chooserType so reinitializeImageChooser can rebuild
	 * the manager if the activity was recreated while the chooser was open.
	 */
	private String filePath;
	private int chooserType;
	/**
	 * Sent in the upload JSON as a string, e.g. "1"; changed only by the two layout menu items.
	 */
	private int layoutType = 1; //default
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the chooser state before any chooser result can reach onActivityResult.
		if (savedInstanceState != null) {
			chooserType = savedInstanceState.getInt("chooser_type");
			filePath = savedInstanceState.getString("media_path");
		}
		
		setContentView(R.layout.upload_stock_poll_1);
			setupActionBar();
			
			topOrLeftImage = (ImageButton) findViewById(R.id.left_picture_in_stock_poll_upload_1);
			bottomOrRightImage = (ImageButton) findViewById(R.id.right_picture_in_stock_poll_upload_1);
			captionText = (EditText) findViewById(R.id.upload_stock_poll_caption_1);
			
			// Both buttons open the same chooser; which button receives the image is decided by
			// isFirst, not by the button tapped.
			topOrLeftImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPhotoChoice();
				}
			});

			bottomOrRightImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showPhotoChoice();
				}
			});
			
			
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setLogo(R.drawable.ic_action_nav_back);
		getSupportActionBar().setIcon(android.R.color.transparent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		case R.id.vertical_layout_menu_button_stock:
			// Change to layout 1
			
			setContentView(R.layout.upload_stock_poll_1);
			isFirst = true;
			layoutType = 1;
			topOrLeftImage = (ImageButton) findViewById(R.id.left_picture_in_stock_poll_upload_1);
			bottomOrRightImage = (ImageButton) findViewById(R.id.right_picture_in_stock_poll_upload_1);
			captionText = (EditText) findViewById(R.id.upload_stock_poll_caption_1);
			
			topOrLeftImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPhotoChoice();
				}
			});

			bottomOrRightImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showPhotoChoice();
				}
			});

			
			return true;

		case R.id.horizontal_layout_menu_button_stock:
			// Change to layout 2
			
			setContentView(R.layout.upload_stock_poll_2);
			// Same rebinding as layout 1, against the top/bottom view ids of layout 2.
			isFirst = true;
			layoutType = 2;
			topOrLeftImage = (ImageButton) findViewById(R.id.top_picture_in_stock_poll_upload_2);
			bottomOrRightImage = (ImageButton) findViewById(R.id.bottom_picture_in_stock_poll_upload_2);
			captionText = (EditText) findViewById(R.id.upload_stock_poll_caption_2);
			
			topOrLeftImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPhotoChoice();
				}
			});

			bottomOrRightImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showPhotoChoice();
				}
			});

			
			return true;
		case R.id.upload_stock_poll:
			new NetworkUtils(this);
			
			upload();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Reads the caption and the session UID, fills every field inside one try block, then always
	 * starts the post. If any step throws, the remaining fields are skipped and the partly filled
	 * object is still sent.
	 */
	public void upload() {

		JSONObject json = new JSONObject();

		String caption = captionText.getText().toString();
		SessionManager sess = new SessionManager(this);
		
		String uid = sess.getUID();
		
		// make the json object to populate with images and data
		
		try {
			
			json.put("Caption", caption);
			json.put("UID", uid);
			json.put("layout", "" + layoutType);
			// friends holds two fixed entries, while suggested and phonenumbers are sent as empty
			// arrays.
			json.put("friends", new JSONArray().put("DemoHost").put("A.Sample"));
			json.put("suggested", new JSONArray());
			json.put("phonenumbers", new JSONArray());

			Log.d(TAG, json.toString());

			// The drawing caches hold the buttons' rendered pixels at view size rather than the
			// chosen files, and these are what get encoded for upload.
			topOrLeftImage.buildDrawingCache();
			bottomOrRightImage.buildDrawingCache();
			
			String leftBase64 = BitmapUtils.encodeTobase64(topOrLeftImage.getDrawingCache());
			String rightBaseString64 = BitmapUtils.encodeTobase64(bottomOrRightImage.getDrawingCache());

			JSONObject leftImageJSON = new JSONObject();
			JSONObject rightImageJSON = new JSONObject();

			leftImageJSON.put("ImageData", leftBase64);
			rightImageJSON.put("ImageData", rightBaseString64);

			// Each image is nested as an object with a single ImageData field.
			json.put("ImageDataLeft", leftImageJSON);
			json.put("ImageDataRight", rightImageJSON);
		
		} catch (Exception e) {
			
			
		}

		new ASyncPostPoll(json).execute();
	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.upload_stock_poll_activity_menu, menu);
		// Returns true without calling super, so only this activity's menu resource is shown.
		return true;
	}

	private void showPhotoChoice() {

		// Initiating dialog box for the menu
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence gallery = getResources().getString(
				R.string.action_photo_gallery);

		// The list has one item, so every selection goes to chooseImage regardless of which.
		builder.setCancelable(true).setItems(
				new CharSequence[] { gallery },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Take photo from gallery
						chooseImage();
					}
				});

		builder.show();

	}

	private void chooseImage() {
		// 291 is used both as the chooser type and as the request code that onActivityResult
		// accepts.
		chooserType = 291;
		imageChooserManager = new ImageChooserManager(this,
				291, "myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			// The returned path is kept so the manager can be reinitialised after recreation;
			// exceptions are only printed, leaving no image chosen.
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onError(String s) {

	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		final ImageLoader loader = ImageLoader.getInstance();
		// View updates are posted to the UI thread; a null image is ignored. The thumbnail file,
		// not the full image, is displayed, and the empty listeners leave the display to the
		// loader.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (image != null) {

					if (isFirst) {
						loader.displayImage(
								"file://" + image.getFileThumbnail(),
								topOrLeftImage,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {

									}
								});
						isFirst = false;
					} else {
						loader.displayImage(
								"file://" + image.getFileThumbnail(),
								bottomOrRightImage,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {

									}
								});
					}
					

				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {    

		if (resultCode == RESULT_OK) {
			// Only request codes 291 and 294 are handled. After recreation the manager field is
			// null, so it is rebuilt from the saved chooserType and filePath before submit
			// delivers the image to onImageChosen.
			if (requestCode == 291 || requestCode == 294) {
				if (imageChooserManager == null) {
					reinitializeImageChooser();
				}
				imageChooserManager.submit(requestCode, data);
			} 
		} 		
	}

	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {		
		// Keys match those read in onCreate.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs one upload: onPreExecute shows progress on the UI thread, doInBackground posts jObject,
	 * and onPostExecute picks the result dialog. An AsyncTask runs only once, so retry builds a
	 * new instance around the same JSON from getJSONObj.
	 */
	public class ASyncPostPoll extends AsyncTask<String, Void, JSONObject> {

		private static final String URLPath = "https://polls.example/create";
		private AlertDialog.Builder successBuilder;
		private AlertDialog.Builder failureBuilder;
		private JSONObject jObject;
		private ProgressDialog progressDialog;
		private AlertDialog alertDialog;
		private int response;
		private String responseMessage;
		private int smsRecipients;
		
		
		public ASyncPostPoll(JSONObject jo) {
			try {
				jObject = jo;
				progressDialog = new ProgressDialog(UploadStockImagesActivity.this);
				
				// Stays -1 unless the reply's responseCode is read, so a failed post never counts
				// as 200.
				response = -1;
				responseMessage = "";

				successBuilder = new AlertDialog.Builder(UploadStockImagesActivity.this);
				successBuilder.setTitle("Success");
				successBuilder.setMessage("Your poll was uploaded successfully!");
				
				// alertDialog is assigned in onPostExecute before the dialog is shown, so these
				// handlers dismiss the dialog being displayed; OK also finishes the activity.
				successBuilder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alertDialog.dismiss();
						
						finish();
						
					
					}
				});
				
				failureBuilder = new AlertDialog.Builder(UploadStockImagesActivity.this);
				failureBuilder.setTitle("Network Error");
				failureBuilder.setMessage("Your poll did not upload correctly.");
				failureBuilder.setPositiveButton("Retry",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alertDialog.dismiss();
						ASyncPostPoll newASPP = new ASyncPostPoll(getJSONObj());
						newASPP.execute();
					}
				});
				failureBuilder.setNegativeButton("Back",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alertDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject j = null;
			NetworkUtils net = new NetworkUtils(UploadStockImagesActivity.this);
			try {
				// If post throws, or returns null so that getInt throws, the exception is printed
				// and j stays null or response stays -1, which leads to the failure dialog.
				j = net.post(URLPath, jObject);
				response = j.getInt("responseCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return j;
		}

		@Override
		protected void onPostExecute(JSONObject param) {
			try {
				// Runs on the UI thread; the progress dialog is dismissed before either result
				// dialog is shown.
				Log.d(TAG, param + ", resp: " + response);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// Success needs both Result "Success" and a response of 200; anything else, no
				// reply included, shows the failure dialog. A reply without "Result" throws
				// JSONException, and neither dialog is shown.
				if (param != null && param.get("Result").equals("Success")
						&& (response == 200)) {

					// show that they are successful

					alertDialog = successBuilder.create();
					alertDialog.show();

				} else {
					alertDialog = failureBuilder.create();
					alertDialog.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Used by the Retry handler to resend the same request body.
		 */
		public JSONObject getJSONObj() {
			return jObject;
		}
	}
	
	/**
	 * Reports app activation to the Facebook SDK each time the screen resumes.
	 */
	public void onResume() {
		super.onResume();
	    AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
	
}
