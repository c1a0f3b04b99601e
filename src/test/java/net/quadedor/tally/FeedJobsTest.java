/*
 * Runs MainActivity, its TallyPagerAdapter pages and PersonalProfile against the backend to cover
 * the feed end to end. It pages through friends' polls, votes and checks the push that follows,
 * and posts comments by key and by editor action. It also covers the slide-up panel and the bars
 * it toggles, and deletes an own poll. friendsFeed and page put the UI into a known state, while
 * pollOnServer reads the feed through NetworkUtils so each UI action can be checked against what
 * the server stored. Timed animations are run by idling Robolectric's main looper for set spans.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

import net.quadedor.tally.comments.CommentsArrayAdapter;
import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.explore.TallyPagerAdapter;
import net.quadedor.tally.explore.TallyPagerAdapter.PollFragment;
import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.profile.PersonalProfile;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;
import net.quadedor.tally.utils.TallyURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Browsing, voting, comments, the bars and the panel, and own polls, from MainActivity. */
public class FeedJobsTest extends TallyTestCase {

	/** MainActivity, switched to the user's friends' polls. */
	private MainActivity friendsFeed() {
		// The activity is fully set up and its first load settled before the feed menu item
		// switches it to friends' polls.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		selectMenuItem(main, R.id.feed_menu_item);
		return main;
	}

	private static TallyPagerAdapter adapterOf(MainActivity main) {
		return (TallyPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
	}

	/** The page shown for position, as the pager made it. */
	private static PollFragment page(android.support.v4.app.FragmentActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Jumping without smooth scrolling and then settling makes the pager build and resume that
		// page. Fragments for other positions can sit in the fragment manager too, so both
		// isResumed and getPosition must match.
		pager.setCurrentItem(position, false);
		settle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof PollFragment && f.isResumed() && ((PollFragment) f).getPosition() == position) {
				return (PollFragment) f;
			}
		}
		throw new AssertionError("no page " + position);
	}

	private JSONObject pollOnServer(String pid, Account creator) throws Exception {
		// Only the first feed page, index 0, is scanned for the PID, and null means the poll is
		// not there, which the delete test relies on.
		JSONArray feed = new NetworkUtils(app).get(TallyURL.getFeedURL(true, 0)).getJSONArray("Result");
		for (int i = 0; i < feed.length(); i++) {
			if (feed.getJSONObject(i).getString("PID").equals(pid)) {
				return feed.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void feedShowsPollsAPageAtATimeAndFetchesTheNextPage() throws Exception {
		Account creator = signedInUser("maker");
		Account viewer = register("viewer");
		// Twenty-one polls are one more than the first fetch holds, so the oldest one can only
		// arrive with the next page.
		for (int i = 0; i < 21; i++) {
			createPoll("poll " + i, viewer.uname);
		}
		signIn(viewer);
		MainActivity main = friendsFeed();
		TallyPagerAdapter adapter = adapterOf(main);
		assertEquals(20, adapter.getCount());

		PollFragment first = page(main, 0);
		// The newest poll, poll 20, comes first, under the creator's username and with an age
		// ending in "ago".
		assertEquals("poll 20", first.caption.getText().toString());
		assertEquals(creator.uname, first.username.getText().toString());
		assertTrue(first.timePostedView.getText().toString().endsWith("ago"));
		// The pictures load asynchronously, so the test waits until both drawables are set rather
		// than checking once.
		waitFor(() -> first.leftPic.getDrawable() != null && first.rightPic.getDrawable() != null);

		// Moving to page 12 starts the next fetch, which appends poll 0 as the 21st entry.
		page(main, 12);
		settle();
		assertEquals(21, adapter.getCount());
		assertEquals("poll 0", adapter.getPolls().get(20).getCaption());
	}

	@Test
	public void aUserWithNoPollsSeesNoPollsYet() throws Exception {
		signedInUser("lonely");
		MainActivity main = friendsFeed();
		assertEquals(1, adapterOf(main).getCount());
		Fragment only = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The loop keeps the last NoPollsFragment found, and the message sits in its view's
			// first child.
			only = f instanceof TallyPagerAdapter.NoPollsFragment ? f : only;
		}
		assertEquals("No polls yet", ((TextView) ((ViewGroup) only.getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void votingCountsOnceRemembersTheSideAndNotifiesTheCreator() throws Exception {
		Account creator = signedInUser("voted");
		Account voter = register("voter");
		String pid = createPoll("which?", voter.uname).getString("PID");
		signIn(voter);
		MainActivity main = friendsFeed();
		PollFragment poll = page(main, 0);
		// Vote counts stay hidden until the viewer has voted.
		assertEquals(View.GONE, poll.mLeftVoteCountView.getVisibility());

		poll.leftPic.performClick();
		settle();
		// The vote is posted during settle, and three seconds of looper time let the counts
		// animate in.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("1", poll.mLeftVoteCountView.getText().toString());
		assertEquals(View.VISIBLE, poll.mRightVoteCountView.getVisibility());
		// Taps after the vote show, then hide, the bars again.
		poll.leftPic.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(main.getSupportActionBar().isShowing());
		poll.leftPic.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(main.getSupportActionBar().isShowing());
		// The server holds one left vote and the session remembers the left side as true. The
		// latest push goes to the creator, tagged with his username, with the voter's full name in
		// the alert.
		assertEquals(1, pollOnServer(pid, creator).getInt("leftVotes"));
		assertTrue(new SessionManager(app).getPollVote(pid));
		JSONObject push = BackendStandIn.pushes().get(BackendStandIn.pushes().size() - 1);
		assertEquals("Voter Tester voted on your poll!", push.getJSONObject("body").getJSONObject("notification").getString("alert"));
		assertTrue(push.getJSONObject("body").toString().contains("\"tag\":\"" + creator.uname + "\""));

		// A fresh feed restores the vote from the session memory: the counts show and only the
		// left star is lit. Tapping the right picture afterwards does not count, so rightVotes
		// stays 0.
		PollFragment reopened = page(friendsFeed(), 0);
		assertEquals(View.VISIBLE, reopened.mLeftVoteCountView.getVisibility());
		assertEquals(View.VISIBLE, reopened.leftStar.getVisibility());
		assertEquals(View.GONE, reopened.rightStar.getVisibility());
		reopened.rightPic.performClick();
		settle();
		assertEquals(0, pollOnServer(pid, creator).getInt("rightVotes"));
	}

	@Test
	public void commentsLoadAndANewOneIsPosted() throws Exception {
		Account viewer = signedInUser("talker");
		String pid = createPoll("Sofa colour: teal or mustard?", viewer.uname).getString("PID");
		// The first comment is posted straight to the backend so the fragment loads it along with
		// the poll.
		new NetworkUtils(app).post("https://polls-backend.example/poll/comment/" + pid, new JSONObject().put("commentText", "first!"));
		PollFragment poll = page(friendsFeed(), 0);
		CommentsArrayAdapter comments = poll.mAdapter;
		assertEquals(1, comments.getCount());
		View row = comments.getView(0, null, poll.commentsListView);
		assertEquals("first!", ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
		assertEquals(viewer.uname, ((TextView) row.findViewById(R.id.comment_username)).getText().toString());

		EditText box = (EditText) poll.getView().findViewById(R.id.add_comment_text_button);
		// ENTER on an empty box only shows a toast. With text, ENTER or the keyboard's editor
		// action posts the comment, appends it to the adapter and, as checked below, empties the
		// box.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Please type a comment first", ShadowToast.getTextOfLatestToast());
		box.setText("second");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals(2, comments.getCount());
		assertEquals("second", comments.getItem(1).getComment());
		box.setText("third, by the keyboard's Submit");
		box.onEditorAction(KeyEvent.KEYCODE_ENTER);
		settle();
		assertEquals(3, comments.getCount());
		assertEquals("", box.getText().toString());
		// The backend's first comment page holds all three, so every post reached the server.
		assertEquals(3, new NetworkUtils(app).get("https://polls-backend.example/poll/comment/" + pid + "/0").getJSONArray("Result").length());
		poll.slider.expandPanel();
		settlePanel(poll);
		int[] name = new int[2], list = new int[2];
		poll.username.getLocationOnScreen(name);
		poll.commentsListView.getLocationOnScreen(list);
		// With the panel expanded, the username must end at or above the top of the comment list.
		assertTrue(name[1] + poll.username.getHeight() <= list[1]);

		// A store built with true drops the session cookie, so the next post is refused with a
		// Failure dialog and the list keeps three comments.
		new MyCookieStore(app, true);
		box.setText("signed out");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("Failure", titleOf(latestDialog()));
		assertEquals(3, comments.getCount());

		box.setText("with no network");
		// With no network no dialog is left showing and no comment is added.
		offline(() -> box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, comments.getCount());
	}

	@Test
	public void stackedAndYesNoPollsShowTheirCommentsAndCounts() throws Exception {
		signedInUser("layouts");
		Account voter = register("chooser");
		createPoll(3, "yes or no?", voter.uname);
		createPoll(2, "top or bottom?", voter.uname);
		signIn(voter);
		MainActivity main = friendsFeed();
		// The poll created last, "top or bottom?", is the one on page 0.
		PollFragment stacked = page(main, 0);
		stacked.rightPic.performClick();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// The bottom count ends in the bottom right corner of the screen.
		int[] at = new int[2];
		stacked.mRightVoteCountView.getLocationOnScreen(at);
		View screen = main.getWindow().getDecorView();
		// Both the left and the top edge must lie past the middle, and both far edges within the
		// window.
		assertTrue(at[0] > screen.getWidth() / 2 && at[0] + stacked.mRightVoteCountView.getWidth() <= screen.getWidth());
		assertTrue(at[1] > screen.getHeight() / 2 && at[1] + stacked.mRightVoteCountView.getHeight() <= screen.getHeight());

		PollFragment yesNo = page(main, 1);
		// The other page labels its right count "No: 0" and gives its comment list one footer
		// view.
		assertEquals("No: 0", yesNo.mRightVoteCountView.getText().toString());
		assertEquals(1, yesNo.commentsListView.getFooterViewsCount());
		yesNo.leftPic.performClick();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, yesNo.leftStar.getVisibility());
	}

	@Test
	public void tapsAndThePanelShowAndHideTheBars() throws Exception {
		Account viewer = signedInUser("toggler");
		createPoll("bars", viewer.uname);
		MainActivity main = friendsFeed();
		PollFragment poll = page(main, 0);
		poll.leftPic.performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		settlePanel(poll);
		// After the voting tap and its animation, the action bar and the panel are both hidden.
		assertFalse(main.getSupportActionBar().isShowing());
		assertTrue(poll.slider.isPanelHidden());

		poll.leftPic.performClick();
		settlePanel(poll);
		assertTrue(main.getSupportActionBar().isShowing());
		assertTrue(poll.actionBarAndBottomBarAreShowing);
		// The next tap shows the bar and the panel again and sets actionBarAndBottomBarAreShowing,
		// and a tap on the other picture hides them again.
		assertFalse(poll.slider.isPanelHidden());
		poll.rightPic.performClick();
		settlePanel(poll);
		assertFalse(main.getSupportActionBar().isShowing());
		// isProcessingToggle must be back to false once the slide has settled.
		assertFalse(poll.isProcessingToggle);

		poll.leftPic.performClick();
		settlePanel(poll);
		poll.slider.expandPanel();
		settlePanel(poll);
		assertTrue(poll.slider.isPanelExpanded());
		// While the panel is expanded the action bar stays hidden, and collapsing the panel brings
		// it back.
		assertFalse(main.getSupportActionBar().isShowing());
		poll.slider.collapsePanel();
		settlePanel(poll);
		assertTrue(main.getSupportActionBar().isShowing());
	}

	/** Lets the panel's slide run to its end. */
	private static void settlePanel(PollFragment poll) {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			// Each 16 ms of looper time is followed by a computeScroll call to advance the slide,
			// and 100 rounds give 1.6 seconds.
			poll.slider.computeScroll();
		}
	}

	@Test
	public void ownPollsAreListedAndOneIsDeleted() throws Exception {
		Account owner = signedInUser("owner");
		String pid = createPoll("delete me").getString("PID");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		selectMenuItem(main, R.id.profile_menu_item);
		// The profile menu item starts PersonalProfile, and nextStarted hands that intent to the
		// activity built here.
		PersonalProfile profile = Robolectric.buildActivity(PersonalProfile.class, nextStarted(main)).setup().get();
		settle();
		PollFragment own = page(profile, 0);
		// Profile pages are flagged isProfilePoll, and a long click on one opens the "Delete?"
		// dialog.
		assertTrue(own.isProfilePoll);
		assertEquals("delete me", own.caption.getText().toString());

		own.leftPic.performLongClick();
		AlertDialog delete = latestDialog();
		assertEquals("Delete?", titleOf(delete));
		clickPositive(delete);
		// Once the deletion is confirmed, the user's own polls are empty and the feed no longer
		// holds the PID.
		assertEquals(0, new NetworkUtils(app).get(TallyURL.MY_POLLS).getJSONArray("Result").length());
		assertEquals(null, pollOnServer(pid, owner));
	}
}
