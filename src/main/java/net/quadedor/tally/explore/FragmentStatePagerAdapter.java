package net.quadedor.tally.explore;

import android.support.v4.app.FragmentManager;

/**
 * The pager adapter that the poll pagers extend: one fragment per page, whose state is kept when
 * the page leaves the screen.
 */
public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	public FragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
