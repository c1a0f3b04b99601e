/*
 * Checks TallyPagerAdapter's merging of fetched pages, SessionManager's vote memory, and the age
 * labels of Poll and CommentsListItem without the backend. poll builds a Poll stamped a given
 * number of seconds before now, as epoch seconds in a string. adapter builds a pager adapter over
 * a created but not resumed MainActivity, so that getAdapterData can be fed pages by hand.
 */
package net.quadedor.tally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import net.quadedor.tally.explore.MainActivity;
import net.quadedor.tally.explore.TallyPagerAdapter;
import net.quadedor.tally.models.CommentsListItem;
import net.quadedor.tally.models.Image;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The pager's merge of fetched pages, the vote memory and the age labels. */
public class FeedRulesTest extends TallyTestCase {

	private Poll poll(String pid, long secondsAgo) {
		// A negative secondsAgo puts the time in the future.
		String time = String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo);
		return new Poll(app, new Image("l"), new Image("r"), "u@mail.example", "caption", pid, 0, 0, "u", time, 1,
				new ArrayList<CommentsListItem>());
	}

	private TallyPagerAdapter adapter() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		return new TallyPagerAdapter(main.getSupportFragmentManager(), app, main, 320, true);
	}

	@Test
	public void fetchedPagesAreMergedWithoutRepeatsOrNulls() {
		TallyPagerAdapter adapter = adapter();
		Poll a = poll("a", 0);
		Poll b = poll("b", 0);
		// Null entries are dropped and b, repeated in the second page, is kept once, so a, b and c
		// remain in fetch order.
		adapter.getAdapterData(new ArrayList<Poll>(Arrays.asList(a, null, b)));
		adapter.getAdapterData(new ArrayList<Poll>(Arrays.asList(b, poll("c", 0))));
		assertEquals(3, adapter.getCount());
		assertEquals(Arrays.asList(a, b), adapter.getPolls().subList(0, 2));
		// An empty page after polls keeps them.
		adapter.getAdapterData(new ArrayList<Poll>());
		assertEquals(3, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof TallyPagerAdapter.PollFragment);
	}

	@Test
	public void aFirstPageWithNoPollsLeavesOneNoPollsPage() {
		TallyPagerAdapter adapter = adapter();
		// Before any data arrives the adapter already reports 20 pages.
		assertEquals(20, adapter.getCount());
		// A first page holding only null leaves no polls, so getPolls is null and one
		// NoPollsFragment is shown.
		adapter.getAdapterData(new ArrayList<Poll>(Arrays.asList((Poll) null)));
		assertNull(adapter.getPolls());
		assertEquals(1, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof TallyPagerAdapter.NoPollsFragment);
	}

	@Test
	public void theVoteMemoryKeepsTheSideOfEachPoll() {
		SessionManager session = new SessionManager(app);
		assertFalse(session.containsPollVote("p1"));
		// Each poll keeps the side voted, true for left as the vote in FeedJobsTest shows.
		// containsPollVote tells a false vote apart from no vote at all.
		session.addVotedOnPoll("p1", true);
		session.addVotedOnPoll("p2", false);
		assertTrue(session.containsPollVote("p1"));
		assertTrue(session.getPollVote("p1"));
		assertFalse(session.getPollVote("p2"));
	}

	@Test
	public void agesUseTheLargestUnitReached() {
		// Times are whole seconds, so the label may be a second older than asked for.
		assertTrue(poll("t", 30).getTime().matches("3[01] seconds ago"));
		// A time in the future is clamped to "0 seconds ago".
		assertEquals("0 seconds ago", poll("t", -30).getTime());
		// The count is floored in the largest unit reached, and a count of one takes the singular:
		// 90 seconds reads "1 minute" and 7205 seconds "2 hours".
		assertEquals("1 minute ago", poll("t", 90).getTime());
		assertEquals("2 hours ago", poll("t", 2 * 3600 + 5).getTime());
		assertEquals("1 day ago", poll("t", 25 * 3600).getTime());
		// Two leap-sized years of 366 days still read "2 years".
		assertEquals("2 years ago", poll("t", 2 * 366 * 86400L).getTime());

		String now = String.valueOf(System.currentTimeMillis() / 1000);
		assertEquals("now", new CommentsListItem("", "", now, "", "").getTime());
		// A stamp of exactly now reads "now", and so does a time-of-day string that is not epoch
		// seconds.
		assertEquals("now", new CommentsListItem("", "", "12:03 PM", "", "").getTime());
		String anHourAgo = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
		// Comment ages otherwise follow the same units, so 3600 seconds gives "1 hour ago".
		assertEquals("1 hour ago", new CommentsListItem("", "", anHourAgo, "", "").getTime());
	}
}
