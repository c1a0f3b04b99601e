/*
 * Drives ContactsActivityWithPagerOLD and ContactBookUtils against a FakeAddressBook installed as
 * the contacts provider and accounts on the backend. franSamAndMe builds the scene each test
 * starts from. It creates three accounts and an address book with Fran, Sam, an unknown number and
 * the user. Fran's friends are loaded while she is signed in, then the friends file is cleared and
 * the user signed in. The tests then check the two tabs against the pager, a search intent that
 * filters both pages, and the friends and suggestions derived from the uploaded address book.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import net.quadedor.tally.contacts.ContactBookUtils;
import net.quadedor.tally.contacts.ContactsActivityWithPagerOLD;
import net.quadedor.tally.contacts.ContactsFriendsSessionManager;
import net.quadedor.tally.contacts.ContactsSuggestedSessionManager;
import net.quadedor.tally.models.PersonWithUsername;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The contacts and friends tabs, and the friends and suggestions found from the address book. */
public class ContactsJobsTest extends TallyTestCase {

	/** Fran knows the user, Sam does not; both are in the user's address book. */
	private Account[] franSamAndMe(FakeAddressBook book) throws Exception {
		// The accounts exist first so their phone numbers can go into the address book, and
		// Nobody's number belongs to no account.
		Account fran = signedInUser("fran");
		Account sam = signedInUser("sam");
		Account me = signedInUser("me");
		book.add("7", "Fran Friend", fran.phone).add("8", "Sam Suggested", sam.phone).add("9", "Nobody", "(650) 555-0000");
		signIn(fran);
		book.add("10", "Me", me.phone);
		// Loading friends while Fran is signed in uploads a book that holds the user's number,
		// which is what later makes Fran a friend of the user, while Sam never loads and stays a
		// suggestion.
		ContactBookUtils.loadFriends(app);
		// clearAll empties the shared contacts file and its upload flag, as ContactsRulesTest
		// checks, so the user's own load uploads again instead of reusing Fran's entries.
		new ContactsFriendsSessionManager(app).clearAll();
		signIn(me);
		return new Account[] { fran, sam, me };
	}

	private static ListFragment page(ContactsActivityWithPagerOLD activity, int position) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Pages are told apart by their tallyFriends argument, true only for position 1,
			// rather than by their order in the fragment manager.
			if (f.getArguments().getBoolean("tallyFriends") == (position == 1)) {
				return (ListFragment) f;
			}
		}
		throw new AssertionError("no page " + position);
	}

	@Test
	public void theTabsAndThePagerFollowEachOther() throws Exception {
		franSamAndMe(FakeAddressBook.install());
		ContactsActivityWithPagerOLD contacts = Robolectric.buildActivity(ContactsActivityWithPagerOLD.class).setup().get();
		settle();
		ActionBar bar = contacts.getSupportActionBar();
		ViewPager pager = (ViewPager) contacts.findViewById(R.id.pager);
		assertEquals(2, bar.getTabCount());
		// Page 0 lists all four address book entries, including the user and Nobody, and page 1
		// lists only the friend Fran.
		assertEquals(4, page(contacts, 0).getListAdapter().getCount());
		assertEquals("Fran Friend", page(contacts, 1).getListAdapter().getItem(0).toString());

		// The tab and the pager each have to update the other, whichever of them the user moves.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());

		// The home item of the action bar finishes the activity.
		contacts.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(contacts.isFinishing());
	}

	private static ContactsActivityWithPagerOLD search(String query) {
		// The query rides on an ACTION_SEARCH intent, as the system search delivers it, and the
		// lists are read only after settle.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		ContactsActivityWithPagerOLD contacts = Robolectric.buildActivity(ContactsActivityWithPagerOLD.class, search).setup().get();
		settle();
		return contacts;
	}

	@Test
	public void aSearchShowsOnlyTheMatchesAndRefusesANestedSearch() throws Exception {
		franSamAndMe(FakeAddressBook.install());
		ContactsActivityWithPagerOLD contacts = search("fran");
		// The title quotes the query, and the lowercase "fran" still matches Fran Friend on both
		// pages.
		assertEquals("Search results for \"fran\"", contacts.getTitle().toString());
		assertEquals(1, page(contacts, 0).getListAdapter().getCount());
		assertEquals(1, page(contacts, 1).getListAdapter().getCount());
		assertEquals("Fran Friend", page(contacts, 1).getListAdapter().getItem(0).toString());
		ContactsActivityWithPagerOLD none = search("Zebulon");
		assertEquals(0, page(none, 0).getListAdapter().getCount());
		assertEquals(0, page(none, 1).getListAdapter().getCount());
		// Inside search results onSearchRequested returns false, refusing a nested search, and
		// back finishes the results screen.
		assertFalse(contacts.onSearchRequested());
		contacts.onBackPressed();
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void friendsAndSuggestionsAreFoundFromTheUploadedAddressBook() throws Exception {
		Account[] people = franSamAndMe(FakeAddressBook.install());
		// Names come from the address book, while each friend carries the backend username of the
		// matching account.
		ArrayList<PersonWithUsername> friends = ContactBookUtils.loadFriends(app);
		ArrayList<PersonWithUsername> suggested = ContactBookUtils.loadSuggested(app);
		assertEquals("[Fran Friend]", friends.toString());
		assertEquals(people[0].uname, friends.get(0).getUsername());
		assertEquals("[Sam Suggested]", suggested.toString());

		ContactsSuggestedSessionManager uploaded = new ContactsSuggestedSessionManager(app);
		// After the load the suggested manager records the upload and maps Sam's number to his
		// username, and Nobody's number in +1 form is absent because no account uses it.
		assertTrue(uploaded.hasUploaded());
		assertEquals(people[1].uname, uploaded.getContact(people[1].phone));
		assertFalse(uploaded.hasContact("+16505550000"));
		// The friends file holds two entries although loadFriends lists one friend.
		assertEquals(2, new ContactsFriendsSessionManager(app).getAllFriendsArrayList().size());
	}
}
