/*
 * Shows one or two local images and a caption box in one of three layouts, then passes the poll
 * details on to ContactsActivity. onCreate reads the layout number and image paths from the
 * launching intent, or the paths from saved state on recreation. It then binds the views for that
 * layout and hands the paths to loadBitmap, which loads them asynchronously through the inherited
 * imageLoader. The create menu item calls continuePressed, which starts ContactsActivity for
 * result 21; only an OK result for that request closes this screen. Back and home both open
 * CameraFragmentsActivity and finish this one, while onStart/onStop report visibility to the
 * analytics trackers.
 */
package net.quadedor.tally.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.urbanairship.UAirship;

import net.quadedor.tally.R;
import net.quadedor.tally.camera.CameraFragmentsActivity;
import net.quadedor.tally.contacts.ContactsActivity;
import net.quadedor.tally.utils.BaseUILActivity;
import net.quadedor.tally.utils.SessionManager;

public class UploadPollActivity extends BaseUILActivity {

	

	/**
	 * Launching intent's extras, read in onCreate for layout, image paths and screen size; it must
	 * be non-null because getInt is called on it directly.
	 */
	private Bundle extras;
	private String leftImagePath;
	private String rightImagePath;

	private Point size;
	private DisplayMetrics display;

	private ImageView picture1View;
	private ImageView picture2View;
	private EditText pollCaptionEditText;
	private Bitmap leftBMap = null;
	private Bitmap rightBMap = null;

	private static final String TAG = "UploadPollActivity";

	/**
	 * 1 and 2 are two-image layouts; any other value is treated as the single-image layout 3.
	 */
	private int layoutType;

	public int screenWidth;
	private int screenHeight;

	private SessionManager sess;
	private Context context;

	private DisplayImageOptions options;
	
	private static final int POST = 1;
	private AlertDialog.Builder noNetworkAlertBuilder;
	private AlertDialog alertDialog;
	
	private String URLPath;
	private Tracker myTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "Calling OnCreate>..");

		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getBaseContext());

		// imageLoader comes from BaseUILActivity; it has to be initialised here, before loadBitmap
		// below calls displayImage on it.
		imageLoader.init(config);

		extras = getIntent().getExtras();
		layoutType = extras.getInt("layout");
		if (layoutType == 1) {
			setContentView(R.layout.upload_poll_layout_1);
		} else if (layoutType == 2) {
			setContentView(R.layout.upload_poll_layout_2);
		} else {
			setContentView(R.layout.upload_poll_layout_3);
		}	
		setupActionBar();
		// Get the images from the extras

		if (savedInstanceState == null) {

			leftImagePath = extras.getString("leftImageURI");
			if (layoutType == 1 || layoutType == 2) {
				rightImagePath = extras.getString("rightImageURI");
			}

		} else {
			leftImagePath = savedInstanceState.getString("leftPath");
			rightImagePath = savedInstanceState.getString("rightPath");
		}

		myTracker = EasyTracker.getInstance(this);
		
		screenWidth = extras.getInt("screenWidth");
		screenHeight = extras.getInt("screenHeight");

		context = this;

		sess = new SessionManager(context);

		// MAKE THE IMAGES AND EDITTEXT VARIABLES

		if (layoutType == 1) {
			picture1View = (ImageView) findViewById(R.id.left_picture_in_poll_upload_1);
			picture2View = (ImageView) findViewById(R.id.right_picture_in_poll_upload_1);
			pollCaptionEditText = (EditText) findViewById(R.id.upload_poll_caption_1);

		} else if (layoutType == 2) {
			picture1View = (ImageView) findViewById(R.id.top_picture_in_poll_upload_2);
			picture2View = (ImageView) findViewById(R.id.bottom_picture_in_poll_upload_2);
			pollCaptionEditText = (EditText) findViewById(R.id.upload_poll_caption_2);
		} else {
			picture1View = (ImageView) findViewById(R.id.picture_in_poll_upload_3);
			pollCaptionEditText = (EditText) findViewById(R.id.upload_poll_caption_3);
		}
		// picture2View is only assigned for layouts 1 and 2, so in layout 3 it is null, hence the
		// check before clearing it.
		picture1View.setImageDrawable(null);
		if (picture2View != null) {
			picture2View.setImageDrawable(null);
		}
		if (layoutType == 1 || layoutType == 2) {
			loadBitmap(leftImagePath, rightImagePath, picture1View,
					picture2View);
		} else {
			// Layout 3 passes an empty second path; loadBitmap's single-image branch never reads
			// path2 or secondImageView.
			loadBitmap(leftImagePath, "", picture1View, picture2View);
		}

		URLPath = "https://polls.example/create";

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read back in onCreate, or the paths are lost on rotation.
		outState.putString("leftPath", leftImagePath);
		outState.putString("rightPath", rightImagePath);
	}

	/**
	 * Bundles both paths, the caption as typed at press time and the layout number; in layout 3
	 * rightPath is null. Request code 21 is the one onActivityResult checks.
	 */
	public void continuePressed() {
		Intent pollIntent = new Intent(UploadPollActivity.this, ContactsActivity.class);
		// put in poll info (caption, images, which layout)
		
		pollIntent.putExtra("leftPath", leftImagePath);
		pollIntent.putExtra("rightPath", rightImagePath);
		pollIntent.putExtra("caption", pollCaptionEditText.getText().toString());
		pollIntent.putExtra("layoutType", layoutType);
		
		
		startActivityForResult(pollIntent, 21);
	}

	public void onResume() {
		super.onResume();
	    AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the user backing out of contacts, keeps this screen open so
		// the poll can still be edited.
		if (requestCode == 21) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		
	}

	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.custom_action_bar_upload);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_action_nav_back);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Starts the camera screen and finishes this one, so the upload screen does not stay on the
	 * back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent cameraIntent = new Intent(this, CameraFragmentsActivity.class);
		startActivity(cameraIntent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.upload_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go back to the camera
			
			Intent cameraIntent = new Intent(this, CameraFragmentsActivity.class);
			startActivity(cameraIntent);
			finish();
			return true;

		case R.id.create_menu_item_upload:
			continuePressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void loadBitmap(String path1, String path2,
			ImageView firstImageView, ImageView secondImageView) {
		if (layoutType == 1) {
			imageLoader.displayImage("file://" + path1, firstImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							leftBMap = loadedImage;
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});

			imageLoader.displayImage("file://" + path2, secondImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							rightBMap = loadedImage;
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
		} else if (layoutType == 2) {
			imageLoader.displayImage("file://" + path1, firstImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							leftBMap = loadedImage;
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});

			imageLoader.displayImage("file://" + path2, secondImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							rightBMap = loadedImage;
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
		} else {
			// Single-image layout: only the first path and view are used, and only leftBMap is
			// filled.
			imageLoader.displayImage("file://" + path1, firstImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							leftBMap = loadedImage;
							((ImageView) view).setImageBitmap(leftBMap);
						}
					});

		}
	}
}
