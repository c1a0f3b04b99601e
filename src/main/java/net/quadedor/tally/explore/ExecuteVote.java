/*
 * Posts the poll's PID and the chosen side to the vote URL in the background. Back on the main
 * thread, when the reply's Result is "Success", it passes the voter's first and last name and the
 * poll creator's username to AirshipNotification.
 */
package net.quadedor.tally.explore;

import android.content.Context;
import android.os.AsyncTask;

import net.quadedor.tally.airship.AirshipNotification;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one vote on a poll, for its left (top) or right (bottom) picture, and once the backend
 * has counted it, notifies the poll's creator.
 */
public class ExecuteVote extends AsyncTask<Void, Void, JSONObject> {
	private final Context context;
	private final Poll poll;
	private final boolean isLeft;

	public ExecuteVote(Context context, Poll poll, boolean isLeft) {
		this.context = context;
		this.poll = poll;
		this.isLeft = isLeft;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject vote = new JSONObject();
		// A failed put is only reported to analytics; the vote is still posted with whatever
		// fields went in.
		try {
			vote.put("PID", poll.getPID());
			vote.put("isLeft", isLeft);
		} catch (JSONException e) {
			Analytics.trackThis(context, e);
		}
		return new NetworkUtils(context).post(TallyURL.VOTE, vote);
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		// A null reply or any other Result sends no notification.
		if (reply != null && "Success".equals(reply.optString("Result"))) {
			SessionManager sess = new SessionManager(context);
			new AirshipNotification(context).generateJSONVoteAndSend(sess.getFirstName(), sess.getLastName(), poll.getUsername());
		}
	}
}
