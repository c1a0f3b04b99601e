package net.quadedor.tally.contacts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the contacts screen, in tab order: the address book, then the Tally friends.
 */
public class ContactsFragmentPagerAdapter extends FragmentPagerAdapter {
	public ContactsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return ContactsListFragment.newInstance(position == 1);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
