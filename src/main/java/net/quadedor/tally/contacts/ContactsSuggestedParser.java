/*
 * Builds PersonWithUsername entries from the "suggested" array of a JSON object, the same way
 * ContactsFriendParser handles "friends". Each phone number is looked up in the device contacts
 * for a name and contact ids, and the username becomes the name when the lookup gives "?".
 * Failures are printed and reported to Analytics, and whatever was gathered before the failure is
 * returned.
 */
package net.quadedor.tally.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import net.quadedor.tally.models.PersonWithUsername;
import net.quadedor.tally.utils.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSuggestedParser {

	private static final String TAG = "ContactsSuggestedParser";

	private JSONObject jsonToParse;
	private Context context;



	public ContactsSuggestedParser(JSONObject jsonToParse, Context context) {
		super();
		this.setJsonToParse(jsonToParse);
		this.context = context;
	}

	public ArrayList<PersonWithUsername> parse() {
		
		ArrayList<PersonWithUsername> suggestedFriends = new ArrayList<PersonWithUsername>();

		try {
			// Every entry needs "phonenumber", "uname" and "email". One missing key ends the loop
			// with a JSONException and skips deduplication.
			JSONArray userArray = jsonToParse.getJSONArray("suggested");

			for (int i = 0; i < userArray.length(); i++) {
				JSONObject curObject = userArray.getJSONObject(i);
				String curNumber = curObject.getString("phonenumber");
				String curUser = curObject.getString("uname");
				String curEmail = curObject.getString("email");
								

				String name = ContactBookUtils.getContactDisplayNameByNumber(context, curNumber);

				if (name.equals("?")) {
					name = curUser;
				}

				ArrayList<String> ids = ContactBookUtils.getContactIDByNumber(context, curNumber);

				// No image URL is read for suggestions, so the empty string fills the profile
				// image slot.
				PersonWithUsername aFriend = new PersonWithUsername(curUser, curNumber, curEmail, "", ids, name, -1);

				
				suggestedFriends.add(aFriend);

			}
			
			suggestedFriends = removeDuplicates(suggestedFriends);

		} catch (JSONException e) {

			e.printStackTrace();
			Analytics.trackThis(context, e);
			
		} catch (Exception e) {

			e.printStackTrace();
			Analytics.trackThis(context, e);

		}


		return suggestedFriends;
	}
	
	/**
	 * Deduplicates in place through an insertion-ordered set, keeping first occurrences: [A, B, B]
	 * becomes [A, B]. The returned list is the argument itself.
	 */
	public ArrayList<PersonWithUsername> removeDuplicates(ArrayList<PersonWithUsername> friends) {
		
		ArrayList<PersonWithUsername> newList = friends;	

		LinkedHashSet<PersonWithUsername> hs = new LinkedHashSet<PersonWithUsername>();
		hs.addAll(friends);
		friends.clear();
		friends.addAll(hs);



		return newList;
		
	}

	/**
	 * @return the jsonToParse
	 */
	public JSONObject getJsonToParse() {
		return jsonToParse;
	}

	/**
	 * @param jsonToParse the jsonToParse to set
	 */
	public void setJsonToParse(JSONObject jsonToParse) {
		this.jsonToParse = jsonToParse;
	}



}
