/*
 * Hosts a two-tab contacts screen in which the action bar tabs and a ViewPager of fragments stay
 * in step. Selecting a tab moves the pager to that tab's position, and swiping the pager selects
 * the tab at the new page's index, so the tab order must match the adapter's page order. When
 * started with a search intent, the activity marks itself as showing results, puts the query in
 * its title and then refuses further search requests. Back and the home-as-up button both close
 * the activity.
 */
package net.quadedor.tally.contacts;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import net.quadedor.tally.R;

public class ContactsActivityWithPagerOLD extends SherlockFragmentActivity implements ActionBar.TabListener, ContactsListFragment.OnContactsInteractionListener {

	public static final String TAG = "ContactsActivity";

	private ActionBar actionBar;
	private ViewPager pager;

	private boolean isSearchResultView = false;
	private boolean isTwoPaneLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity_main);

		actionBar = getSupportActionBar();
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);	

		setupActionBar();

		// Both tabs show only an icon, since their text is empty. Each tab reports to this
		// activity, and onTabSelected turns the selection into a pager move.
		Tab contactsTab = actionBar.newTab().setText("").setIcon(getResources().getDrawable(R.drawable.ic_action_phonebook_2)).setTabListener(this);

		Tab friendsTab = actionBar.newTab().setText("").setIcon(getResources().getDrawable(R.drawable.friends_tab_indicator)).setTabListener(this);
		actionBar.addTab(contactsTab);
		actionBar.addTab(friendsTab);

		pager = (ViewPager) findViewById(R.id.pager);
		// Page positions from this adapter are used directly as tab indexes and the reverse: page
		// 0 is the contacts tab and page 1 the friends tab, the order in which they were added.
		ContactsFragmentPagerAdapter adapter = new ContactsFragmentPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// keep the selected tab in sync with the swiped page
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// The swiped page index becomes the selected tab index.
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The value comes from the resource set matching the current configuration.
		isTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);

		// Only a search intent switches the screen into results mode; any other launch action
		// keeps the default title.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			
			final String searchQuery = getIntent().getStringExtra(SearchManager.QUERY);
			
			final List<Fragment> fragments = getSupportFragmentManager().getFragments();

			// Before the pager's first layout the fragment manager has no list yet (null).
			if (fragments != null)
			for (final Fragment fragment : fragments) {
			}

			isSearchResultView = true;
			// The query fills the format argument of the title string resource.
			final String title = getString(R.string.contacts_list_search_results_title, searchQuery);
			setTitle(title);
			
		}

	}

	/**
	 * Replaces the standard title with a custom layout and blanks the logo and icon with a
	 * transparent color. It keeps the home-as-up arrow, which onOptionsItemSelected handles.
	 */
	private void setupActionBar() {

		actionBar.setCustomView(R.layout.custom_action_bar_contacts);
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(android.R.color.transparent);
		actionBar.setIcon(android.R.color.transparent);
		
		actionBar.setDisplayShowCustomEnabled(true);
		
	}

	@Override
	public boolean onSearchRequested() {
		// In results mode this returns false without asking the superclass, so no new search
		// starts from a results screen; otherwise the default search request runs.
		return !isSearchResultView && super.onSearchRequested();
	}

	@Override
	public void onBackPressed() {

		// Back closes this screen outright, whatever page the pager shows.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The up arrow enabled in setupActionBar ends the activity instead of navigating to a
		// parent.
		case android.R.id.home:
			finish();
			
			return true;
		default:
			// Returning false leaves every other item id to other handlers.
			return false;

		}
	}


	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// The tabs are added before the pager field is set in onCreate, so a selection fired while
		// adding them finds pager null and is ignored. The ViewPager starts on page 0 anyway.
		if (tab != null && pager != null) {
			pager.setCurrentItem(tab.getPosition());
		}

	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {


	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {


	}

	@Override
	public void onContactSelected(Uri contactUri) {


	}

	@Override
	public void onSelectionCleared() {


	}
}
