/*
 * Saves suggested users from a server reply into the shared preferences file also used by
 * ContactsFriendsSessionManager, keyed by phone number with the username as the value. Each
 * addUsers call starts a fresh editor, writes every pair from the "Result" array, then sets
 * "hasUploaded" and commits, so the flag is set even when parsing stops partway. getAllContacts
 * and the lookup methods read the same file, so they also see entries stored by the friends
 * manager.
 */
package net.quadedor.tally.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.quadedor.tally.models.PersonWithUsername;
import net.quadedor.tally.utils.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSuggestedSessionManager {

	private static final String TAG = "ContactsSessionManager";
	Context context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	int PRIVATE_MODE = 0;

	public ContactsSuggestedSessionManager(Context c) {
		this.context = c;

		pref = context.getSharedPreferences("TallyContactsSharedPreferences", PRIVATE_MODE);

		editor = pref.edit();
	}

	public void addUsers(JSONObject json) {

		// The editor made in the constructor is replaced, so each call writes through a new one.
		editor = pref.edit();

		try {
			
			
			
			// Entries here use the key "username", not "uname" as in the parser classes.
			JSONArray userArray = json.getJSONArray("Result");

			for (int i = 0; i < userArray.length(); i++) {


				JSONObject curObject = userArray.getJSONObject(i);
				String curNumber = curObject.getString("phonenumber");
				String curUser = curObject.getString("username");

				

				editor.putString(curNumber, curUser);



			}

		} catch (JSONException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}
		
		// This runs after parsing whether or not it threw, so pairs written before an error are
		// committed together with the flag.
		editor.putBoolean("hasUploaded", true);

		editor.commit();

		// Dumps the whole shared file to the debug log after each save.
		printAllPrefs();



	}

	public void printAllPrefs(){

		Map<String,?> prefsMap = pref.getAll();

		try {

			Log.d(TAG, "All Prefs:");

			for(String key : prefsMap.keySet()){
				Log.d(TAG, key + ":" +	prefsMap.get(key));
			}

		} catch (Exception e) {

			e.printStackTrace();
			Analytics.trackThis(context, e);

		}

	}
	
	public ArrayList<PersonWithUsername> getAllContacts() {


		Map<String, ?> prefsMap = pref.getAll();
		ArrayList<PersonWithUsername> list = new ArrayList<PersonWithUsername>();

		for (String k : prefsMap.keySet()) {

			//k is the number, so we can get the name and ids
			Object o = prefsMap.get(k);

			// Skips the boolean "hasUploaded" value so that only number-to-username pairs become
			// people.
			if (o instanceof String) {
				
				PersonWithUsername aPerson = new PersonWithUsername();
				
				String number = k;
				String name = ContactBookUtils.getContactDisplayNameByNumber(context, k);
				ArrayList<String> ids = ContactBookUtils.getContactIDByNumber(context, k);


				aPerson.setIds(ids);
				aPerson.setName(name);

				//we grab the tally username
				String userNameString = (String) prefsMap.get(k);

				aPerson.setUsername(userNameString);
				aPerson.setNumber(number);

				list.add(aPerson);

			}



		}


		return list;

	}

	public boolean hasUploaded() {
		return pref.getBoolean("hasUploaded", false);

	}

	public boolean hasContact(String number) { 
		// True for a number saved by either manager, since both write to the same file.
		return pref.contains(number);
	}

	

	public String getContact(String number) {
		return pref.getString(number, "");

	}




}
