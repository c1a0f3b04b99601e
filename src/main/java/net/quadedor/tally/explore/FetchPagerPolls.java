package net.quadedor.tally.explore;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.quadedor.tally.models.CommentsListItem;
import net.quadedor.tally.models.Image;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the feed from offset, every user's polls or the user's friends', and hands
 * the polls to the pager adapter. A failed fetch hands over an empty page.
 */
public class FetchPagerPolls extends AsyncTask<Void, Void, JSONObject> {
	private final Context context;
	private final int offset;
	private final TallyPagerAdapter adapter;
	private final int screenWidth;
	private final boolean isLoadingGlobal;

	public FetchPagerPolls(Context context, int offset, TallyPagerAdapter adapter, int screenWidth, boolean isLoadingGlobal) {
		this.context = context;
		this.offset = offset;
		this.adapter = adapter;
		this.screenWidth = screenWidth;
		this.isLoadingGlobal = isLoadingGlobal;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return new NetworkUtils(context).get(TallyURL.getFeedURL(isLoadingGlobal, offset));
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		// Polls are views, so they are made here, on the main thread.
		adapter.getAdapterData(parsePolls(context, reply, screenWidth));
	}

	/**
	 * The polls of a reply {"Result": [...]}; a poll with a missing key ends the list there.
	 */
	public static ArrayList<Poll> parsePolls(Context context, JSONObject reply, int screenWidth) {
		ArrayList<Poll> polls = new ArrayList<Poll>();
		try {
			JSONArray array = reply.getJSONArray("Result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject p = array.getJSONObject(i);
				String pid = p.getString("PID");
				int layout = Integer.parseInt(p.getString("layout"));
				// Each picture is sized to half the screen's width, side by side or stacked.
				Image left = new Image(p.getString("leftImageURL"), screenWidth / 2, screenWidth / 2, context, true, pid);
				Image right = new Image(p.getString("rightImageURL"), screenWidth / 2, screenWidth / 2, context, false, pid);
				polls.add(new Poll(context, left, right, p.getString("UID"), p.getString("Caption"), pid,
						p.getInt("leftVotes"), p.getInt("rightVotes"), p.getString("uname"), p.getString("time"),
						layout, new ArrayList<CommentsListItem>()));
			}
		} catch (JSONException e) {
			Analytics.trackThis(context, e);
		} catch (RuntimeException e) {
			Analytics.trackThis(context, e);
		}
		return polls;
	}
}
