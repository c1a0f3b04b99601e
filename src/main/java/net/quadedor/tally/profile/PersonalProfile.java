/*
 * Fetches the signed-in user's polls from the backend on a background thread, parses them for the
 * screen's width, and shows one poll per page in a pager that fills the window. The width is
 * measured in onCreate before the task starts. The adapter is set only when the reply arrives, so
 * the pager stays empty until then. onStart and onStop report the visible span to both analytics
 * services.
 */
package net.quadedor.tally.profile;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

import java.util.ArrayList;

import net.quadedor.tally.R;
import net.quadedor.tally.explore.FetchPagerPolls;
import net.quadedor.tally.explore.FragmentStatePagerAdapter;
import net.quadedor.tally.explore.TallyPagerAdapter.PollFragment;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONObject;

/**
 * The signed-in user's own polls, in a pager, where a long press offers to delete one.
 */
public class PersonalProfile extends SherlockFragmentActivity {
	private ViewPager pager;
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bars slide over the polls, which fill the screen, rather than resizing them.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// The overlay feature is requested before setContentView, which the window requires. The
		// pager is made in code, so it is given an id to let its state be saved and restored.
		pager = new ViewPager(this);
		pager.setId(R.id.pager);
		setContentView(pager);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;

		// The request runs off the main thread. onPostExecute runs back on the main thread, where
		// views may be touched.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return new NetworkUtils(PersonalProfile.this).get(TallyURL.MY_POLLS);
			}

			@Override
			protected void onPostExecute(JSONObject reply) {
				ArrayList<Poll> polls = FetchPagerPolls.parsePolls(PersonalProfile.this, reply, screenWidth);
				pager.setAdapter(new OwnPollsAdapter(getSupportFragmentManager(), polls));
			}
		}.execute();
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

	private class OwnPollsAdapter extends FragmentStatePagerAdapter {
		private final ArrayList<Poll> polls;

		OwnPollsAdapter(FragmentManager fm, ArrayList<Poll> polls) {
			super(fm);
			this.polls = polls;
		}

		@Override
		public Fragment getItem(int position) {
			Poll poll = polls.get(position);
			// Pages are built only when the pager asks for them, each from the poll at its
			// position.
			return PollFragment.newInstance(poll.getLayout(), position, poll, this, true, PersonalProfile.this);
		}

		@Override
		public int getCount() {
			return polls.size();
		}
	}
}
