package net.quadedor.tally.explore;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import net.quadedor.tally.R;
import net.quadedor.tally.airship.AirshipNotification;
import net.quadedor.tally.camera.CameraFragmentsActivity;
import net.quadedor.tally.profile.PersonalProfile;
import net.quadedor.tally.upload.UploadStockImagesActivity;
import net.quadedor.tally.utils.SessionManager;

/**
 * The poll feed: a pager of polls, every user's or the user's friends', with the way to the
 * user's own polls and to making a poll from the camera or the gallery.
 */
public class MainActivity extends SherlockFragmentActivity {
	private ViewPager pager;
	private TallyPagerAdapter adapter;
	private int screenWidth;
	private boolean isLoadingGlobal = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bars slide over the polls, which fill the screen, rather than resizing them.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		pager = new ViewPager(this);
		pager.setId(R.id.pager);
		setContentView(pager);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		loadFeed();

		// Tags this device with the username, the tag that vote notifications are sent to.
		String username = new SessionManager(this).getUsername();
		new AirshipNotification(this).generateTagJSONAndSend(username, PushManager.shared().getAPID());
	}

	private void loadFeed() {
		adapter = new TallyPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this, screenWidth, isLoadingGlobal);
		pager.setAdapter(adapter);
		new FetchPagerPolls(this, 0, adapter, screenWidth, isLoadingGlobal).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		menu.findItem(R.id.feed_menu_item).setTitle(isLoadingGlobal ? "Friends" : "Everyone");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.feed_menu_item:
			// Switches between every user's polls and the user's friends' polls.
			isLoadingGlobal = !isLoadingGlobal;
			item.setTitle(isLoadingGlobal ? "Friends" : "Everyone");
			loadFeed();
			return true;
		case R.id.camera_menu_item:
			startActivity(new Intent(this, CameraFragmentsActivity.class));
			return true;
		case R.id.gallery_menu_item:
			startActivity(new Intent(this, UploadStockImagesActivity.class));
			return true;
		case R.id.profile_menu_item:
			startActivity(new Intent(this, PersonalProfile.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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
}
