/*
 * Shows either the device's contacts from the contacts provider or the Tally friends loaded
 * through ContactBookUtils, depending on the argument set in newInstance. A search intent on the
 * host activity narrows either list to names that contain the query. Only address book rows report
 * clicks to the host activity, as a contact URI.
 */
package net.quadedor.tally.contacts;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import net.quadedor.tally.models.PersonWithUsername;

/**
 * A list of the address book's contacts, or with "tallyFriends" set, of the user's Tally friends.
 * Started by a search, it lists only the entries whose name contains the query. Choosing a contact
 * tells the activity through OnContactsInteractionListener.
 */
public class ContactsListFragment extends ListFragment {
	private static final String ARG_TALLY_FRIENDS = "tallyFriends";
	private OnContactsInteractionListener listener;

	public interface OnContactsInteractionListener {
		void onContactSelected(Uri contactUri);

		void onSelectionCleared();
	}

	/**
	 * The flag travels in the arguments bundle, so a fragment the system recreates keeps showing
	 * the same list.
	 */
	public static ContactsListFragment newInstance(boolean tallyFriends) {
		ContactsListFragment fragment = new ContactsListFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_TALLY_FRIENDS, tallyFriends);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnContactsInteractionListener; any other host fails
		// here with a ClassCastException.
		listener = (OnContactsInteractionListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getActivity().getIntent();
		final String query = Intent.ACTION_SEARCH.equals(intent.getAction()) ? intent.getStringExtra(SearchManager.QUERY) : null;
		if (getArguments().getBoolean(ARG_TALLY_FRIENDS)) {
			new AsyncTask<Void, Void, ArrayList<PersonWithUsername>>() {
				@Override
				protected ArrayList<PersonWithUsername> doInBackground(Void... params) {
					return ContactBookUtils.loadFriends(getActivity());
				}

				@Override
				protected void onPostExecute(ArrayList<PersonWithUsername> friends) {
					if (query != null) {
						// Removing from the end keeps the indices still to be visited valid: with
						// three friends, removing index 2 leaves indices 0 and 1 unchanged.
						// Matching ignores case and compares against each person's string form.
						for (int i = friends.size() - 1; i >= 0; i--) {
							if (!String.valueOf(friends.get(i)).toLowerCase().contains(query.toLowerCase())) {
								friends.remove(i);
							}
						}
					}
					// The load can finish after the fragment has left its activity, when
					// getActivity returns null; in that case no list is set.
					if (isAdded()) {
						setListAdapter(new ArrayAdapter<PersonWithUsername>(getActivity(), android.R.layout.simple_list_item_1, friends));
					}
				}
			}.execute();
		} else {
			// The query is wrapped in % wildcards and passed as the argument of a LIKE selection.
			// With no search, every contact is listed, sorted by name. The _ID column is what the
			// cursor adapter requires and what arrives as id in clicks.
			Cursor contacts = getActivity().getContentResolver().query(Contacts.CONTENT_URI,
					new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, query == null ? null : Contacts.DISPLAY_NAME + " LIKE ?",
					query == null ? null : new String[] { "%" + query + "%" }, Contacts.DISPLAY_NAME);
			setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, contacts,
					new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
		}
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		if (!getArguments().getBoolean(ARG_TALLY_FRIENDS)) {
			listener.onContactSelected(ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
		}
	}
}
