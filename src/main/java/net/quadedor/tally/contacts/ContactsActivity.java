/*
 * Loads the user's Tally friends and suggested friends in the background into one recipient list,
 * friends first, and shows it as a multiple-choice list. Pressing send builds the poll JSON from
 * the launching intent's extras and the checked rows, then PostPoll posts it. A reply whose Result
 * is "Success" ends the activity with RESULT_OK; anything else leaves it open with a toast so the
 * user can send again.
 */
package net.quadedor.tally.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import net.quadedor.tally.R;
import net.quadedor.tally.models.Image;
import net.quadedor.tally.models.PersonWithUsername;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last step of making a poll: the user picks the recipients among the Tally friends and the
 * suggested friends, and the poll is posted with its pictures. RESULT_OK tells the upload screen
 * that the poll is made.
 */
public class ContactsActivity extends SherlockActivity {
	private static final String CREATE_URL = "https://polls.example/create";
	private final ArrayList<PersonWithUsername> recipients = new ArrayList<PersonWithUsername>();
	/**
	 * The number of leading entries in recipients that are friends; positions at or beyond it are
	 * suggested users.
	 */
	private int friendsCount;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity);
		list = (ListView) findViewById(R.id.recipients_list);
		findViewById(R.id.send_poll_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PostPoll().execute(buildPoll());
			}
		});

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<PersonWithUsername> friends = ContactBookUtils.loadFriends(ContactsActivity.this);
				ArrayList<PersonWithUsername> suggested = ContactBookUtils.loadSuggested(ContactsActivity.this);
				// Suggested users equal to a friend are dropped so nobody is listed twice. Friends
				// must be added before suggested users for friendsCount to split the list
				// correctly.
				suggested.removeAll(friends);
				recipients.addAll(friends);
				recipients.addAll(suggested);
				friendsCount = friends.size();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				list.setAdapter(new ArrayAdapter<PersonWithUsername>(ContactsActivity.this,
						android.R.layout.simple_list_item_multiple_choice, recipients));
			}
		}.execute();
	}

	/** The poll from the upload screen's pictures and caption, with the chosen recipients. */
	private JSONObject buildPoll() {
		Bundle extras = getIntent().getExtras();
		Bitmap left = BitmapFactory.decodeFile(extras.getString("leftPath"));
		Bitmap right = BitmapFactory.decodeFile(extras.getString("rightPath"));
		Poll poll = new Poll(this, new Image(extras.getString("leftPath")), new Image(extras.getString("rightPath")), extras.getInt("layoutType"));
		poll.setCaption(extras.getString("caption"));
		JSONObject json = poll.createPollJSON(left, right);
		JSONArray friends = new JSONArray();
		JSONArray suggested = new JSONArray();
		// Checked positions index recipients directly. With 3 friends and 2 suggested, checking
		// positions 1 and 3 puts recipient 1's username into friends and recipient 3's into
		// suggested. Before the list has loaded, recipients is empty and both arrays stay empty.
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < recipients.size(); i++) {
			if (checked != null && checked.get(i)) {
				(i < friendsCount ? friends : suggested).put(recipients.get(i).getUsername());
			}
		}
		try {
			json.put("friends", friends);
			json.put("suggested", suggested);
			// The phone number list is sent empty.
			json.put("phonenumbers", new JSONArray());
		} catch (JSONException e) {
			Analytics.trackThis(this, e);
		}
		return json;
	}

	private class PostPoll extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			return new NetworkUtils(ContactsActivity.this).post(CREATE_URL, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject reply) {
			// A null reply, as from a failed request, or any other Result shows the toast and
			// keeps the chosen recipients on screen.
			if (reply != null && "Success".equals(reply.optString("Result"))) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(ContactsActivity.this, "Your poll did not upload. Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
