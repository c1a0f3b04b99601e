/*
 * Checks the pieces under the contacts tabs without an activity. The two parsers turn a backend
 * JSON list into PersonWithUsername entries, and both session managers sit over one shared
 * contacts file. ContactBookUtils' lookups are checked for a number the FakeAddressBook does not
 * hold.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.quadedor.tally.contacts.ContactBookUtils;
import net.quadedor.tally.contacts.ContactsFriendParser;
import net.quadedor.tally.contacts.ContactsFriendsSessionManager;
import net.quadedor.tally.contacts.ContactsSuggestedParser;
import net.quadedor.tally.contacts.ContactsSuggestedSessionManager;
import net.quadedor.tally.models.PersonWithUsername;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The parsers, the shared contacts file, and the name of a number the address book lacks. */
public class ContactsRulesTest extends TallyTestCase {

	private static JSONObject person(String uname, String number) throws Exception {
		// Builds one backend person entry with the four keys a parsed person carries.
		return new JSONObject().put("uname", uname).put("phonenumber", number).put("email", uname + "@mail.example")
				.put("profileImageURL", "");
	}

	@Test
	public void parsersNameFromTheAddressBookAndDropRepeats() throws Exception {
		FakeAddressBook.install().add("1", "Known Name", "(650) 555-0101");
		// The third entry repeats the first and must be dropped. The known number is named from
		// the address book, and the stranger keeps its username.
		JSONArray list = new JSONArray().put(person("known", "+16505550101")).put(person("stranger", "+16505550102"))
				.put(person("known", "+16505550101"));
		ArrayList<PersonWithUsername> friends = new ContactsFriendParser(new JSONObject().put("friends", list), app).parse();
		assertEquals("[Known Name, stranger]", friends.toString());
		ArrayList<PersonWithUsername> suggested = new ContactsSuggestedParser(new JSONObject().put("suggested", list), app).parse();
		assertEquals("[Known Name, stranger]", suggested.toString());

		// A missing key ends the list there, with what was read before it, repeats and all.
		list.put(new JSONObject().put("uname", "no number"));
		// The entry with no phonenumber stops the friend parser before "after".
		list.put(person("after", "+16505550103"));
		// The repeat survives here, unlike in the full parse above, so repeats are removed only
		// once a whole list has been read.
		assertEquals("[Known Name, stranger, Known Name]", new ContactsFriendParser(new JSONObject().put("friends", list), app).parse().toString());
		// The suggested parser reads only the suggested key, and handed a friends object it
		// returns an empty list rather than failing.
		assertTrue(new ContactsSuggestedParser(new JSONObject().put("friends", list), app).parse().isEmpty());
	}

	@Test
	public void bothSessionManagersShareOneFileAndItsUploadFlag() throws Exception {
		FakeAddressBook.install();
		ContactsSuggestedSessionManager suggested = new ContactsSuggestedSessionManager(app);
		// addUsers takes the backend's Result array of phonenumber and username pairs and also
		// sets the upload flag.
		suggested.addUsers(new JSONObject().put("Result", new JSONArray().put(new JSONObject().put("phonenumber", "+16505550104").put("username", "ann"))));
		ContactsFriendsSessionManager friends = new ContactsFriendsSessionManager(app);
		// A manager of the other class sees the same entry and flag, so both read one file.
		assertTrue(friends.hasUploaded());
		assertEquals("ann", friends.getContact("+16505550104"));
		// Not in the address book: the listed name stays "?".
		assertEquals("?", friends.getAllFriendsArrayList().get(0).getName());
		assertEquals("?", ContactBookUtils.getContactDisplayNameByNumber(app, "+16505550104"));
		// For an unknown number the contact ID is empty and the display name is "?".
		assertTrue(ContactBookUtils.getContactIDByNumber(app, "+16505550104").isEmpty());

		// Clearing through the friends manager also resets the suggested manager's flag and
		// entries.
		friends.clearAll();
		assertFalse(suggested.hasUploaded());
		assertFalse(suggested.hasContact("+16505550104"));
	}
}
