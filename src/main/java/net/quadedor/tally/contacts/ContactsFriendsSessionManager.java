/*
 * Stores friends as phone-number-to-username pairs in the shared preferences file
 * "TallyContactsSharedPreferences". ContactsSuggestedSessionManager uses the same file, which also
 * holds a boolean "hasUploaded" flag. addUsers and setHasUploadedToTrue write through the one
 * editor made in the constructor and commit synchronously, while lookups read the preferences
 * directly. getAllFriendsArrayList rebuilds people by pairing each stored username with the name
 * and contact ids found for its number in the device contacts.
 */
package net.quadedor.tally.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.quadedor.tally.models.PersonWithUsername;

public class ContactsFriendsSessionManager {

	private static final String TAG = "ContactsSessionManager";
	Context context;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
	 */
	int PRIVATE_MODE = 0;

	public ContactsFriendsSessionManager(Context c) {
		this.context = c;

		pref = context.getSharedPreferences("TallyContactsSharedPreferences", PRIVATE_MODE);

		editor = pref.edit();
	}
	
	/**
	 * A number that is already stored is overwritten with the new username. Empty input still
	 * commits.
	 */
	public void addUsers(ArrayList<PersonWithUsername> users) {
		
		for (PersonWithUsername person : users) {
			String num = person.getNumber();
			String username = person.getUsername();
			editor.putString(num, username);
		}
		editor.commit();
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


		}

	}

	public ArrayList<PersonWithUsername> getAllFriendsArrayList() {


		Map<String, ?> prefsMap = pref.getAll();
		ArrayList<PersonWithUsername> list = new ArrayList<PersonWithUsername>();

		for (String k : prefsMap.keySet()) {

			//k is the number, so we can get the name and ids
			Object o = prefsMap.get(k);

			// Only string values are people; the boolean "hasUploaded" entry is skipped. No "?"
			// fallback applies here, so the name is whatever the contact lookup returns.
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
	
	/**
	 * Removes every key in the shared file, including "hasUploaded" and any entries written by
	 * ContactsSuggestedSessionManager.
	 */
	public void clearAll() {
		
		editor.clear();
		editor.commit();
		
	}	

	public boolean hasUploaded() {
		return pref.getBoolean("hasUploaded", false);

	}

	public boolean hasContact(String number) { 
		return pref.contains(number);
	}

	public void setHasUploadedToTrue() {

		editor.putBoolean("hasUploaded", true);
		editor.commit();


	}

	public String getContact(String number) {
		// Returns an empty string when the number is not stored; use hasContact to tell that apart
		// from a stored empty username.
		return pref.getString(number, "");

	}




}
