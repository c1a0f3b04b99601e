/*
 * Turns a JSON object holding a "friends" array into PersonWithUsername entries. Each phone number
 * is matched against the device address book through ContactBookUtils to get a display name and
 * contact ids. Call parse after the JSON has been set by the constructor or by setJsonToParse; it
 * reads that held object and the context given at construction. Errors are printed and sent to
 * Analytics instead of being thrown, so the caller always gets a list, which may be partial or
 * empty.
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

public class ContactsFriendParser {

	private static final String TAG = "ContactsFriendParser";

	private JSONObject jsonToParse;
	private Context context;



	public ContactsFriendParser(JSONObject jsonToParse, Context context) {
		super();
		this.setJsonToParse(jsonToParse);
		this.context = context;
	}

	public ArrayList<PersonWithUsername> parse() {
		
		ArrayList<PersonWithUsername> friends = new ArrayList<PersonWithUsername>();

		try {
			// A missing "friends" key, or a missing field in any entry, throws JSONException and
			// stops the loop. Entries added before that point are returned, but without
			// deduplication.
			JSONArray userArray = jsonToParse.getJSONArray("friends");

			for (int i = 0; i < userArray.length(); i++) {
				JSONObject curObject = userArray.getJSONObject(i);
				String curNumber = curObject.getString("phonenumber");
				String curUser = curObject.getString("uname");
				String curEmail = curObject.getString("email");
				String curProfilePicURL = curObject.getString("profileImageURL");				

				String name = ContactBookUtils.getContactDisplayNameByNumber(context, curNumber);

				// A name of "?" is replaced by the server username: an unmatched number whose
				// uname is "sam" gets the name "sam".
				if (name.equals("?")) {
					name = curUser;
				}

				ArrayList<String> ids = ContactBookUtils.getContactIDByNumber(context, curNumber);

				PersonWithUsername aFriend = new PersonWithUsername(curUser, curNumber, curEmail, curProfilePicURL, ids, name, -1);

				
				friends.add(aFriend);

			}
			
			friends = removeDuplicates(friends);

		} catch (JSONException e) {

			e.printStackTrace();
			Analytics.trackThis(context, e);

		} catch (Exception e) {

			e.printStackTrace();
			Analytics.trackThis(context, e);
			

		}


		return friends;
	}
	
	/**
	 * Keeps the first of each group of equal entries, in their original order, with equality set
	 * by PersonWithUsername's equals and hashCode; for example [A, B, A] becomes [A, B]. The given
	 * list is emptied and refilled in place, and that same list object is returned.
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
