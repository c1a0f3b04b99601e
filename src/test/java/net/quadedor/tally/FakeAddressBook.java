package net.quadedor.tally;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's part: the device's address book, as the contacts provider answers the app's three
 * queries (all contacts, or those whose name is LIKE the selection's argument, ignoring case; all
 * phone numbers; and the phone lookup of one number, matched on its last ten digits).
 */
public class FakeAddressBook extends ContentProvider {
	private final List<String[]> entries = new ArrayList<String[]>();

	public static FakeAddressBook install() {
		return Robolectric.setupContentProvider(FakeAddressBook.class, ContactsContract.AUTHORITY);
	}

	public FakeAddressBook add(String id, String name, String number) {
		entries.add(new String[] { id, name, number });
		return this;
	}

	private static String lastTenDigits(String number) {
		String digits = number.replaceAll("\\D", "");
		return digits.substring(Math.max(0, digits.length() - 10));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		boolean lookUp = uri.getPath().startsWith("/phone_lookup/");
		for (String[] entry : entries) {
			if (lookUp && !lastTenDigits(entry[2]).equals(lastTenDigits(uri.getLastPathSegment()))) {
				continue;
			}
			if (selection != null && !entry[1].toLowerCase().matches(args[0].toLowerCase().replace("%", ".*"))) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals("_id") ? entry[0] : projection[i].equals("display_name") ? entry[1] : entry[2];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
