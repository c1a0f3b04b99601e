package net.quadedor.tally.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

import net.quadedor.tally.models.PersonWithUsername;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's address book, and the Tally users found in it.
 */
public class ContactBookUtils {

	/** The address book's name for the number, or "?" when no entry has it. */
	public static String getContactDisplayNameByNumber(Context context, String number) {
		Cursor cursor = lookUp(context, number, PhoneLookup.DISPLAY_NAME);
		try {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "?";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The ids of the address book entries that have the number. */
	public static ArrayList<String> getContactIDByNumber(Context context, String number) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = lookUp(context, number, PhoneLookup._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			cursor.close();
		}
		return ids;
	}

	private static Cursor lookUp(Context context, String number, String column) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return context.getContentResolver().query(uri, new String[] { column }, null, null, null);
	}

	/**
	 * The user's Tally friends from the backend, kept by ContactsFriendsSessionManager. The
	 * address book is uploaded first, once, so the backend knows whom the user knows.
	 */
	public static ArrayList<PersonWithUsername> loadFriends(Context context) {
		uploadContactsOnce(context);
		JSONObject reply = new NetworkUtils(context).get(TallyURL.FRIENDS);
		ArrayList<PersonWithUsername> friends = new ContactsFriendParser(reply, context).parse();
		new ContactsFriendsSessionManager(context).addUsers(friends);
		return friends;
	}

	/** The Tally users in the address book who are not yet the user's friends. */
	public static ArrayList<PersonWithUsername> loadSuggested(Context context) {
		uploadContactsOnce(context);
		JSONObject reply = new NetworkUtils(context).get(TallyURL.SUGGESTED_FRIENDS);
		return new ContactsSuggestedParser(reply, context).parse();
	}

	/** Sends the address book's numbers, in E.164, and keeps which of them are Tally users. */
	private static void uploadContactsOnce(Context context) {
		ContactsSuggestedSessionManager suggestedSession = new ContactsSuggestedSessionManager(context);
		if (suggestedSession.hasUploaded()) {
			return;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String region = context.getResources().getConfiguration().locale.getCountry();
		JSONArray numbers = new JSONArray();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				try {
					numbers.put(phoneUtil.format(phoneUtil.parse(cursor.getString(0), region), PhoneNumberUtil.PhoneNumberFormat.E164));
				} catch (NumberParseException e) {
					// an entry that is no phone number is left out
				}
			}
			cursor.close();
		}
		try {
			JSONObject reply = new NetworkUtils(context).post(TallyURL.CONTACTS_UPLOAD, new JSONObject().put("phonenumbers", numbers));
			if (reply != null && reply.optJSONArray("Result") != null) {
				suggestedSession.addUsers(reply);
			}
		} catch (JSONException e) {
			// put with a non-null key cannot fail
		}
	}
}
