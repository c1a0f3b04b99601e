package net.quadedor.tally.explore;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.quadedor.tally.R;
import net.quadedor.tally.comments.CommentsArrayAdapter;
import net.quadedor.tally.models.CommentsListItem;
import net.quadedor.tally.models.MLRoundedImageView;
import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.models.Poll;
import net.quadedor.tally.profile.PersonalProfile;
import net.quadedor.tally.profile.ProfilePicSessionManager;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.CustomImageView;
import net.quadedor.tally.utils.NetworkUtils;
import net.quadedor.tally.utils.SessionManager;
import net.quadedor.tally.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager adapter over polls. getCount reports realNumPolls, which starts at 20 so the pager can
 * show placeholder pages before any poll arrives. It is then set to the list size, or to 1 when no
 * polls came at all.
 */
public class TallyPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Filled only by getAdapterData, in arrival order, without nulls and without entries equal (by
	 * Poll.equals through contains) to one already held. Stays null until the first non-null poll
	 * arrives.
	 */
	private ArrayList<Poll> polls;
	/**
	 * Static, so every adapter and the static listeners and tasks below share it; each new adapter
	 * replaces it with a session built from its own context.
	 */
	static SessionManager sess;
	/**
	 * Expected batch size. A batch smaller than this sets stopPls, and getItem only fetches more
	 * when the list size is a whole multiple of it.
	 */
	private int staticNumPolls;	
	private int realNumPolls;
	
	/**
	 * Holds the fragment getItem built last; when a call builds none, as for a position past the
	 * end of the list, the earlier fragment is returned again.
	 */
	private Fragment tempFragment;
	
	/**
	 * Application-level context used for the session and for tracking caught exceptions.
	 */
	public Context context;
	public Context activityContext;
	/**
	 * The activity argument cast to MainActivity; the same object as activityContext.
	 */
	public MainActivity parent;
	/**
	 * Kept only to pass on to FetchPagerPolls, together with isLoadingGlobal.
	 */
	private int screenWidth;
	public boolean isLoadingGlobal;
	
	/**
	 * Set once a batch comes back smaller than staticNumPolls; after that getItem starts no
	 * further fetch. Nothing in this class sets it back to false.
	 */
	private boolean stopPls;
	/**
	 * When true, getItem returns a NoPollsFragment for every position. getAdapterData sets it,
	 * together with a count of 1, when it ends with no list at all.
	 */
	private boolean totallyEmptySon;
	private static final String TAG = "TallyPagerAdapter";
	
	/**
	 * The activity argument must be a MainActivity or the cast throws ClassCastException. Both
	 * counters start at 20, so before getAdapterData runs the pager builds 20 placeholder pages
	 * from getItem's null-list branch.
	 */
	public TallyPagerAdapter(FragmentManager fm, Context c, Context activity, int screenWidth, boolean isLoadingGlobal) {
		super(fm);
		this.parent = (MainActivity) activity;
		this.totallyEmptySon = false;
		this.isLoadingGlobal = isLoadingGlobal;
		stopPls = false;
		this.context = c;	
		this.activityContext = activity;
		sess = new SessionManager(context);
		this.screenWidth = screenWidth;
		this.staticNumPolls = 20;
		this.realNumPolls = 20;
	}
	
	/**
	 * Returning POSITION_NONE for every PollFragment marks each as gone. After
	 * notifyDataSetChanged the pager therefore discards those pages and asks getItem for fresh
	 * ones, which picks up new polls and counts; other fragments, such as NoPollsFragment, keep
	 * the superclass answer.
	 */
	public int getItemPosition(Object object) {
	    int index = super.getItemPosition(object);
	    try {
		    if (object instanceof PollFragment) {
		    	index = POSITION_NONE;
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Analytics.trackThis(context, e);
	    }
	    return index;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Any exception while building a page is printed and tracked; tempFragment then keeps
		// whatever it held before.
		try {
		    if (totallyEmptySon) {
		    	tempFragment = NoPollsFragment.newInstance();
		    }
		    else {
			    if (polls != null) {
			    	if (position < polls.size()) {
					    int layout = polls.get(position).getLayout();
					    tempFragment = PollFragment.newInstance(layout, position, polls.get(position), this, false, activityContext);
					    // Prefetch rule: fire when the page being built is eight from the end, the
					    // list holds only whole batches and no short batch was seen. Example with
					    // staticNumPolls 20: at 40 polls, building position 32 gives 32 == 40 - 8
					    // and 40 % 20 == 0, so FetchPagerPolls starts with 40 as its size
					    // argument; at 35 polls, 35 % 20 is 15 and nothing starts. The position !=
					    // 0 test keeps the first page from firing it when the list holds exactly 8
					    // polls.
					    if (position != 0 && position == polls.size()-8 && ((polls.size() % staticNumPolls) == 0) && !stopPls) {
					    	new FetchPagerPolls(activityContext, polls.size(), this, screenWidth, isLoadingGlobal).execute();
					    }
			    	}
			    } else {
			    	// No data yet: a layout-1 page with a null poll, so its onCreateView only
			    	// inflates and wires the empty layout.
			    	tempFragment = PollFragment.newInstance(1, position, null, this, false, activityContext);
			    }

		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		}
		return tempFragment;
	}
	@Override
	public int getCount() {
		return realNumPolls;
	}
	/**
	 * Sets the value getCount returns; the pager sees it only after notifyDataSetChanged.
	 */
	public void setNumPolls(int num) {
		this.realNumPolls = num;
	}
	/**
	 * Changes the batch size used by the short-batch test in getAdapterData and by the whole-batch
	 * test in getItem.
	 */
	public void setMaxPolls(int num) {
		this.staticNumPolls = num;
	}

	/**
	 * Merges a fetched batch into the list and refreshes the pager; the argument must not be null,
	 * since its size is read first. Example with staticNumPolls 20: holding 20 polls and given 12,
	 * two of them equal to held ones and one null, stopPls turns true, nine are added and the
	 * count becomes 29. An empty batch with no list yet leaves polls null, so the pager shows the
	 * single NoPollsFragment.
	 */
	public void getAdapterData(ArrayList<Poll> polls) {
	    	if (polls.size() < staticNumPolls) {
	    		stopPls = true;
	    	}
	    	//Add each new, non-null poll once
	    	for (Poll p : polls) {
	    		if (this.polls != null) { 
	    			if (!this.polls.contains(p)) {
	    				if (p != null) this.polls.add(p);
	    			}
	    		} else {
	    			if (p != null) {
	    				this.polls = new ArrayList<Poll>();
		    			this.polls.add(p);
	    			}
	    		}
	    	}
	    	// Every PollFragment answers POSITION_NONE in getItemPosition, so this
	    	// notifyDataSetChanged rebuilds the visible pages from the merged list.
	    	if (this.polls != null) {
	        	setNumPolls(this.polls.size());
	        	notifyDataSetChanged();
	    	} else {
	    		totallyEmptySon = true;
	    		setNumPolls(1);
	    		notifyDataSetChanged();
	    	}
	}
    /**
     * Passes only the first list to getAdapterData, on the UI thread once the task ends.
     */
    public class AsyncGetAdapterData extends AsyncTask<ArrayList<Poll>, Void, ArrayList<Poll>> {
    	@Override
		protected ArrayList<Poll> doInBackground(ArrayList<Poll>... params) {
			return params[0];
		}
    	@Override
		protected void onPostExecute(ArrayList<Poll> polls) {
			getAdapterData(polls);
		}
    	
    }
	
	/**
	 * One pager page for one poll. Layouts 1 and 2 have comments, a sliding panel and stars. Any
	 * other value inflates poll_3, which has the same parts under its own ids.
	 */
	public static class PollFragment extends SherlockFragment {
		public AlertDialog alertDialog;
		/**
		 * Built in onCreateView only for profile polls; the long-press listeners on both counts
		 * and both images show it.
		 */
		public AlertDialog.Builder deleteBuilder;
		public boolean yesVote;
		/**
		 * Copied from the poll in onCreateView. The delete URL and the comment payload and URL
		 * read it when the user acts, not when their handlers are set up.
		 */
		public String pid;
		public View row;
		public int deleteResponse;
		/**
		 * True once this page has a vote, from the session or from a tap; the image listeners use
		 * it to choose between voting and only toggling the bars.
		 */
		public boolean isVotedOn;
		public CommentsArrayAdapter mAdapter;
		public ListView commentsListView;
		/**
		 * Target coordinates of the two counts, written by animateVote as it starts each move; the
		 * star margins in endActionLeft are computed from finalLeftX and finalLeftY.
		 */
		public int finalLeftX;
		public int finalLeftY;
		public int finalRightX;
		public int finalRightY;
		public RelativeLayout leftVoteRoot;
		public RelativeLayout rightVoteRoot;
		public RelativeLayout textAreaLayout;
		/**
		 * True while the counts sit on the bottom edge with the bars hidden, false while they are
		 * raised by the 68dp text area height. showBoth and the toggle only slide the counts when
		 * this says they are on the other side.
		 */
		public boolean countsAreAtBottom = false;
		/**
		 * Tracks whether the action bar and bottom panel are shown. The toggle flips it, and
		 * endActionLeft resets it from the bar state read before the vote animation.
		 */
		public boolean actionBarAndBottomBarAreShowing = true;
		/**
		 * Guard flag for toggleActionBarTopAndBottomShowing; both image listeners also skip
		 * calling the toggle while it is set.
		 */
		public boolean isProcessingToggle = false;
		/**
		 * Set when the right count's fade ends on the path for platforms below API 16, and cleared
		 * when its layout 2 or 3 move ends.
		 */
		public boolean isCollapsingFromExpanded = false;
		/**
		 * Set at the start of the vote animation on API 16 and later, and cleared when the right
		 * count's final scale ends. Both image listeners ignore taps while it is set, and the
		 * toggle starts no count slide.
		 */
		public boolean isProcessingAnimation = false;
		public RelativeLayout rootLayout;
		/**
		 * From the fragment arguments; picks which layout onCreateView inflates and which views
		 * showBoth and the toggle slide.
		 */
		int layout;
		/**
		 * Copied from the poll in onCreateView; makeVoteCountVisible passes it on to place the
		 * counts and stars.
		 */
		public int layoutType;
		public TextView username;
		public TextView timePostedView;
		public ImageView rightCheckBox;
		public ImageView leftCheckBox;
		public ImageView rightStar;
		public ImageView leftStar;
		public boolean textExpanded;
		public String pollTime;
		/**
		 * Chooses whether the host activity is cast to PersonalProfile or to MainActivity for the
		 * action bar, and whether the delete dialog is wired.
		 */
		public boolean isProfilePoll;
		/**
		 * Context given to newInstance; used for the cookie store, the network helpers, toasts and
		 * the tasks started from this page.
		 */
		public Context pollContext;
		int position;
		/**
		 * Start from the poll's counts, and the image listeners raise one of them by one on a new
		 * vote.
		 */
		public int leftVoteCount;
		public int rightVoteCount;
		public CustomImageView leftPic;
		public CustomImageView rightPic;
		public TextView caption;
		public TextView mLeftVoteCountView;
		public TextView mRightVoteCountView;
		public Poll data;
		/**
		 * Null for placeholder pages; onCreateView then skips loading images, comments and counts.
		 */
		public Poll poll;
		public FragmentStatePagerAdapter adapter;
		public SlidingUpPanelLayout slider;
		
		/**
		 * Only layout and position go into the arguments Bundle; poll, adapter, context and the
		 * flags are plain fields set here. onCreate reads layout and position back from the
		 * arguments.
		 */
		public static PollFragment newInstance(int layout, int position, Poll poll, FragmentStatePagerAdapter adapter, boolean isProfilePoll, Context c) {
			PollFragment f = new PollFragment();
			f.layout = layout;
			f.position = position;
			f.poll = poll;
			f.pollContext = c;
			f.textExpanded = false;
			f.isProfilePoll = isProfilePoll;
			f.isVotedOn = false;
			
			Bundle args = new Bundle();
			args.putInt("layout", layout);
			f.adapter = adapter;
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}
    	public int getPosition() {
			return position;
		}
		/**
		 * Being made menu-visible brings this page's action bar and panel back through showBoth; a
		 * NullPointerException, as when called before the views exist, is dropped.
		 */
		@Override
		public void setMenuVisibility(boolean menuVisible) {
		    super.setMenuVisibility(menuVisible);
		    if (menuVisible) {
		    	try {
		    		this.showBoth();
		    	} catch (NullPointerException npe) {
		    		// ignored
		    	}
		    }
		}
		/**
		 * Without arguments both fall back to 0, and layout 0 takes the last branch of
		 * onCreateView and inflates poll_3.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        layout = getArguments() != null ? getArguments().getInt("layout") : 0;
	        position = getArguments() != null ? getArguments().getInt("position") : 0;
	    }
    	/**
    	 * Sends a POST that writes no body, with the cookies the MyCookieStore keeps for the login
    	 * address joined by commas, and returns the HTTP status code. Any exception is printed and
    	 * tracked, and -1 is returned. http.keepAlive is a system property, so setting it to false
    	 * applies to every HttpURLConnection in the process from then on.
    	 */
    	public int post(String urlPath) {
    		HttpURLConnection urlConn = null;
    		MyCookieStore store = new MyCookieStore(pollContext, false);
    		
    	    	int rc = -1;
    			try {
    				URL url = new URL(urlPath);
	                System.setProperty("http.keepAlive", "false");
	                urlConn = (HttpURLConnection) url.openConnection();
	                urlConn.setDoInput(true);
	                urlConn.setDoOutput(true); 
	                urlConn.setUseCaches(false);
	                
	                String cookie = TextUtils.join(",", store.get(new URI("https://polls-backend.example/login")));
	                urlConn.setRequestMethod("POST");
	                urlConn.setRequestProperty("Cookie", cookie);
	                urlConn.connect();
	                rc = urlConn.getResponseCode();
	                return rc;
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    				Analytics.trackThis(this.pollContext, e);
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    				Analytics.trackThis(this.pollContext, e);
    			} catch (IOException e) {
    				e.printStackTrace();
    				Analytics.trackThis(this.pollContext, e);
    			} catch (Exception e) {
    				e.printStackTrace();
    				Analytics.trackThis(this.pollContext, e);
    			} finally {
    				// Runs after the return in the try block as well, so the connection is closed
    				// once the status code has been read.
    				urlConn.disconnect();
    			}

    			return rc;
    		    }
        /**
         * The pattern \A matches only at the start of the input, so the delimiter never splits and
         * next() returns everything. An empty stream makes next() throw NoSuchElementException.
         */
        private String getResponseText(InputStream inStream) {
            // Reads the whole stream as one string
            return new Scanner(inStream).useDelimiter("\\A").next();
        }
        /**
         * Runs post off the UI thread. The status code post returns is dropped, so the page shows
         * no result for the delete.
         */
        public class sendDelete extends AsyncTask<Void, Void, Void> {
        	private String url;
        	private Context context;
        	public sendDelete(String url, Context context) {
        		this.url = url;
        		this.context = context;
        	}
        	@Override
    		protected Void doInBackground(Void... params) {
        		post(url);
        		return null;
        	}
        }
    	
    	/**
    	 * Works only when the host is a MainActivity. The CountDownTimer serves as a one-second
    	 * delay, and its onTick does nothing. The flags actionBarAndBottomBarAreShowing and
    	 * countsAreAtBottom are left as they were.
    	 */
    	public void showThenHideActionBarTopAndBottom() {
    		//Show actionBar
    		final MainActivity parent = (MainActivity) this.getActivity();
    		parent.getSupportActionBar().show();
    		this.slider.showPanel();
    		
    		//Wait a second, then hide
    		CountDownTimer timer = new CountDownTimer (1000,1000){
                public void onTick(long millisUntilFinished){
                }
                public void onFinish() {
                	parent.getSupportActionBar().hide();
                	slider.hidePanel();
                	}};
            timer.start();    		
    	}
    	/**
    	 * The host must match isProfilePoll, PersonalProfile for profile polls and MainActivity
    	 * otherwise, or the cast throws.
    	 */
    	public void hideTopActionBar() {
    		if (isProfilePoll) {
        		PersonalProfile parent = (PersonalProfile) this.getActivity();
        		parent.getSupportActionBar().hide();
    		} else {
        		MainActivity parent = (MainActivity) this.getActivity();
        		parent.getSupportActionBar().hide();
    		}
    	}
    	public void showTopActionBar() {
    		if (isProfilePoll) {
        		PersonalProfile parent = (PersonalProfile) this.getActivity();
        		parent.getSupportActionBar().show();
    		} else {
        		MainActivity parent = (MainActivity) this.getActivity();
        		parent.getSupportActionBar().show();
    		}
    	}    	
    	/**
    	 * Brings the bars and panel back and, if the counts sit at the bottom, slides them up by
    	 * the text area height over 100 ms. Layout 1 moves both stars and both counts. Every other
    	 * layout moves only the right star and right count, matching displayVotesInPosition, which
    	 * never lifts the left count outside layout 1. countsAreAtBottom is not changed here, and
    	 * a NullPointerException ends the method quietly.
    	 */
    	public void showBoth() {
    		try {
        		int heightOfTextArea = (int) Utils.convertDpToPixel(68, this.getActivity());
        		Log.d(TAG, "AtBottom: " + countsAreAtBottom);
        		if (countsAreAtBottom) {
            		if (layout == 1) {

                		this.leftStar.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator()).setStartDelay(0);
                		this.rightStar.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator()).setStartDelay(0);
                		this.mLeftVoteCountView.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator());
                		// The listener goes only on the right count, the last animation started,
                		// which runs as long as the others.
                		this.mRightVoteCountView.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator()).setListener(new CountsUpAfterShowBothListener(this));

                	} else {
                		this.rightStar.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator()).setStartDelay(0);
                		this.mRightVoteCountView.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator()).setListener(new CountsUpAfterShowBothListener(this));
                	}  
        		}
        		if (isProfilePoll) {
            		PersonalProfile parent = (PersonalProfile) this.getActivity();
            		parent.getSupportActionBar().show();
        		} else {
            		MainActivity parent = (MainActivity) this.getActivity();
            		parent.getSupportActionBar().show();
        		}

        		slider.showPanel();  
    		} catch (NullPointerException npe) {
    			// ignored
    		}


    	}
    	/**
    	 * Hides the bars and panel after 1500 ms. It works only for a MainActivity host and leaves
    	 * the showing flags unchanged.
    	 */
    	public void HideActionBarTopAndBottomAfterASecond() {
    		//CountDownTimer
    		final MainActivity parent = (MainActivity) this.getActivity();

    		CountDownTimer timer = new CountDownTimer (1500,1500){
                public void onTick(long millisUntilFinished){
                }
                public void onFinish() {
                	parent.getSupportActionBar().hide();
                	slider.hidePanel();
                	
                    }
                };
            timer.start();
    	}
    	/**
    	 * Hides or shows the action bar and bottom panel, and slides the vote counts down or up by
    	 * the 68dp text area height to follow them. isProcessingToggle blocks re-entry and is
    	 * cleared in the animation end listeners below, or at once when no slide starts. The
    	 * showing flag follows the bars at once.
    	 */
    	public void toggleActionBarTopAndBottomShowing(boolean wasJustVotedOn) {
    		
    		// Read before the guard, so getActivity must return an activity even when a toggle is
    		// already running.
    		int heightOfTextArea = (int) Utils.convertDpToPixel(68, this.getActivity());
    		
    		if (!isProcessingToggle) {
        		isProcessingToggle = true;
        		if (actionBarAndBottomBarAreShowing) {
        			if (isProfilePoll) {
                		PersonalProfile parent = (PersonalProfile) this.getActivity();
                		parent.getSupportActionBar().hide();
            		} else {
                		MainActivity parent = (MainActivity) this.getActivity();
                		parent.getSupportActionBar().hide();
            		}
            		
            		slider.hidePanel();  
            		actionBarAndBottomBarAreShowing = false;
            		// The counts only slide down if they were raised. countsAreAtBottom changes
            		// before the slide starts, so it already reads as the final state while the
            		// slide runs.
            		if (!countsAreAtBottom) {
                		countsAreAtBottom = true;
                		if (layout == 1) {
                    		// A fresh vote runs animateVote right after this call, and animateVote
                    		// places the counts from the bar state it reads then, so no slide is
                    		// started here. Example: a first tap with the bars shown hides them
                    		// here and sets countsAreAtBottom, and makeVoteCountVisible then sends
                    		// the counts to the bottom edge.
                    		if (wasJustVotedOn || isProcessingAnimation) {
                    			isProcessingToggle = false; // no slide starts, so nothing else clears it
                    		} else {
                    		    // Layout 1 slides both stars and counts down together; only the
                    		    // right count carries the end listener.
                    		    this.leftStar.animate().translationYBy(heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setStartDelay(0);
                    		    this.rightStar.animate().translationYBy(heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setStartDelay(0);
                    		    this.mLeftVoteCountView.animate().translationYBy(heightOfTextArea).setInterpolator(new DecelerateInterpolator());
                    		    this.mRightVoteCountView.animate().translationYBy(heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setListener(new CountsDownAfterToggleListener(this));
                    		}
                		} else {                          		 
                			if (wasJustVotedOn || isProcessingAnimation) {
                    			isProcessingToggle = false; // no slide starts, so nothing else clears it
                			} else {
                        		 this.rightStar.animate().translationYBy(heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setStartDelay(0);
                        		 this.mRightVoteCountView.animate().translationYBy(heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setListener(new CountsDownAfterToggleListener(this));
                			}
                		}

            		} else {
            			isProcessingToggle = false; // the counts already sit at the bottom
            		}

        		} else {
        			if (isProfilePoll) {
                		PersonalProfile parent = (PersonalProfile) this.getActivity();
                		parent.getSupportActionBar().show();
            		} else {
                		MainActivity parent = (MainActivity) this.getActivity();
                		parent.getSupportActionBar().show();
            		}

            		slider.showPanel();    
            		actionBarAndBottomBarAreShowing = true;
            		// Mirror of the hide branch: the counts slide up over 100 ms, but only if they
            		// sat at the bottom.
            		if (countsAreAtBottom) {
            			countsAreAtBottom = false;
                		if (layout == 1) {
                    		if (wasJustVotedOn || isProcessingAnimation) {
                    			isProcessingToggle = false; // no slide starts, so nothing else clears it
                    		} else {
                    		    this.leftStar.animate().translationYBy(-heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setDuration(100).setStartDelay(0);
                    		    this.rightStar.animate().translationYBy(-heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setDuration(100).setStartDelay(0);
                    		    this.mLeftVoteCountView.animate().translationYBy(-heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setDuration(100);
                    		    this.mRightVoteCountView.animate().translationYBy(-heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setDuration(100).setListener(new CountsUpAfterToggleListener(this));
                    		}
                		} else {
                			if (wasJustVotedOn || isProcessingAnimation) {
                    			isProcessingToggle = false; // no slide starts, so nothing else clears it
                			} else {                      		 
                        		 this.rightStar.animate().translationYBy(-heightOfTextArea).setInterpolator(new DecelerateInterpolator()).setDuration(100).setStartDelay(0);
                        		 this.mRightVoteCountView.animate().translationYBy(-heightOfTextArea).setDuration(100).setInterpolator(new DecelerateInterpolator()).setListener(new CountsUpAfterToggleListener(this));
                			}
                		}            			
            		} else {
            			isProcessingToggle = false; // the counts already sit above the text area
            		}

        		}
    		}
 

    	}
    	
    	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			// Each branch binds the same fields to its own layout's ids. In layout 2 the left
			// fields hold the top image and count, and the right fields hold the bottom ones.
			if (this.layout == 1) {
				row = inflater.inflate(R.layout.poll_1, container, false);
				commentsListView = (ListView) row.findViewById(R.id.explore_poll_comments_listview_1);
				
				
				this.caption = (TextView) row.findViewById(R.id.explore_poll_caption_1);
				this.leftPic = (CustomImageView) row.findViewById(R.id.left_picture_in_poll_explore_1);
				this.rightPic = (CustomImageView) row.findViewById(R.id.right_picture_in_poll_explore_1);
				
				this.mLeftVoteCountView = (TextView) row.findViewById(R.id.left_vote_counter_poll_1);
				this.mRightVoteCountView = (TextView) row.findViewById(R.id.right_vote_counter_poll_1);
				this.leftStar = (ImageView) row.findViewById(R.id.left_star_poll_1);
				this.rightStar = (ImageView) row.findViewById(R.id.right_star_poll_1);
				leftVoteRoot = (RelativeLayout) row.findViewById(R.id.left_vote_parent_1);
				rightVoteRoot = (RelativeLayout) row.findViewById(R.id.right_vote_parent_1);
				this.username = (TextView) row.findViewById(R.id.username_poll_1);
				this.timePostedView = (TextView) row.findViewById(R.id.time_posted_1);
				this.rootLayout = (RelativeLayout) row.findViewById(R.id.poll_1_root);
				textAreaLayout = (RelativeLayout) row.findViewById(R.id.poll_1_text_area);
				slider = (SlidingUpPanelLayout) row.findViewById(R.id.sliding_layout_1);
				// countsAreAtBottom is still false on a new page, so this only shows the action
				// bar and the panel.
				this.showBoth();
				// The panel is laid over the page content instead of shrinking it;
				// CommentsPanelSlideListener receives its slide events.
				slider.setOverlayed(true);
				slider.setAnchorPoint(0.0F);
				slider.setPanelSlideListener(new CommentsPanelSlideListener(this));
			} else if (this.layout == 2) {
				row = inflater.inflate(R.layout.poll_2, container, false);
				commentsListView = (ListView) row.findViewById(R.id.explore_poll_comments_listview_2);
				
				this.caption = (TextView) row.findViewById(R.id.explore_poll_caption_2);
				this.leftPic = (CustomImageView) row.findViewById(R.id.top_picture_in_poll_explore_2);
				this.rightPic = (CustomImageView) row.findViewById(R.id.bottom_picture_in_poll_explore_2);
				this.mLeftVoteCountView = (TextView) row.findViewById(R.id.top_vote_counter_2);
				this.mRightVoteCountView = (TextView) row.findViewById(R.id.bottom_vote_counter_2);
				this.leftStar = (ImageView) row.findViewById(R.id.top_star_poll_2);
				this.rightStar = (ImageView) row.findViewById(R.id.bottom_star_poll_2);
				this.username = (TextView) row.findViewById(R.id.username_poll_2);
				this.timePostedView = (TextView) row.findViewById(R.id.time_posted_2);
				leftVoteRoot = (RelativeLayout) row.findViewById(R.id.top_vote_parent_2);
				rightVoteRoot = (RelativeLayout) row.findViewById(R.id.bottom_vote_parent_2);
				rootLayout = (RelativeLayout) row.findViewById(R.id.poll_2_root);
				textAreaLayout = (RelativeLayout) row.findViewById(R.id.poll_2_text_area);	
				slider = (SlidingUpPanelLayout) row.findViewById(R.id.sliding_layout_2);
				this.showBoth();
				slider.setOverlayed(true);
				slider.setAnchorPoint(0.0F);
				slider.setPanelSlideListener(new CommentsPanelSlideListener(this));
				
			}
			else {
				// Layout 3 and any other value, 0 included, land here.
				row = inflater.inflate(R.layout.poll_3, container, false);
				this.caption = (TextView) row.findViewById(R.id.explore_poll_caption_3);
				this.leftPic = (CustomImageView) row.findViewById(R.id.left_picture_in_poll_explore_3);
				this.rightPic = (CustomImageView) row.findViewById(R.id.right_picture_in_poll_explore_3);
				this.mLeftVoteCountView = (TextView) row.findViewById(R.id.left_vote_counter_3);
				this.mRightVoteCountView = (TextView) row.findViewById(R.id.right_vote_counter_3);
				this.username = (TextView) row.findViewById(R.id.username_poll_3);
				this.timePostedView = (TextView) row.findViewById(R.id.time_posted_3);
				yesVote = false;
				rootLayout = (RelativeLayout) row.findViewById(R.id.poll_3_root);		
				commentsListView = (ListView) row.findViewById(R.id.explore_poll_comments_listview_3);
				this.leftStar = (ImageView) row.findViewById(R.id.left_star_poll_3);
				this.rightStar = (ImageView) row.findViewById(R.id.right_star_poll_3);
				leftVoteRoot = (RelativeLayout) row.findViewById(R.id.left_vote_parent_3);
				rightVoteRoot = (RelativeLayout) row.findViewById(R.id.right_vote_parent_3);
				slider = (SlidingUpPanelLayout) row.findViewById(R.id.sliding_layout_3);
				this.showBoth();
				slider.setOverlayed(true);
				slider.setAnchorPoint(0.0F);
				slider.setPanelSlideListener(new CommentsPanelSlideListener(this));
			}
			// All three text views use the gothic font from the app's assets.
			caption.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/gothic.ttf"));
			username.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/gothic.ttf"));
			timePostedView.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/gothic.ttf"));
			
			// The delete dialog and the long presses that open it exist only on profile polls.
			if (this.isProfilePoll) {
				deleteBuilder = new AlertDialog.Builder(this.getActivity());
				deleteBuilder.setTitle("Delete?");
				deleteBuilder.setMessage("Would you like to delete this poll?");
				deleteBuilder.setPositiveButton("Delete", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("TallyPagerAdapter", "Supposed to delete this now");
						// pid is read when Delete is pressed, so it holds the value set from the
						// poll further down.
						String url = "https://polls-backend.example/poll/delete/"+ pid;
						sendDelete deleteTask = new sendDelete(url, getActivity());
						deleteTask.execute();
					}
				});
				deleteBuilder.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Do nothing
					}
				});
				// Returning true consumes the long press, so these views get no click after it,
				// and the images do not also vote or toggle.
				mLeftVoteCountView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteBuilder.show();
						return true;
					}
				});
				mRightVoteCountView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteBuilder.show();
						return true;
					}
				});
				leftPic.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteBuilder.show();
						return true;
					}
				});
				rightPic.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteBuilder.show();
						return true;
					}
				});
		    }
			// Placeholder pages with a null poll stop here with the bare layout.
			if (poll != null) {
							
				ImageLoader imageLoader =  ImageLoader.getInstance();
				
				/********** SETUP COMMENTS ADAPTER ***********/
				List<CommentsListItem> commentsListItems = new ArrayList<CommentsListItem>();
				// The list starts empty, and GetCommentsList fills it when its request returns;
				// the URL ends with the poll id and a fixed 0.
				mAdapter = new CommentsArrayAdapter(this.getActivity(), commentsListItems);
				GetCommentsList mComments = null;
		        mComments = new GetCommentsList(mAdapter, pollContext);
		        mComments.execute("https://polls-backend.example/poll/comment/" + poll.getPID() + "/0");
		        
		        /************** ADD THE FOOTER *****************/
		        View footerView =  ((LayoutInflater) getActivity().getLayoutInflater()).inflate(R.layout.comments_add_comment_item, commentsListView, false);
		        
				/********** POPULATE THE PROFILE PIC IN THE FOOTER ***********/
				DisplayImageOptions options = new DisplayImageOptions.Builder()
															.showStubImage(R.drawable.profile_pic_placeholder)
															.showImageForEmptyUri(R.drawable.profile_pic_placeholder)
															.showImageOnFail(R.drawable.profile_pic_placeholder).build();
				// The placeholder drawable shows while loading, for an empty path, and on failure.
				MLRoundedImageView addACommentProfilePic = (MLRoundedImageView) footerView.findViewById(R.id.add_a_comment_profile_pic);
				ProfilePicSessionManager profileSess = new ProfilePicSessionManager(pollContext);
				String profilePicUrl = profileSess.getProfilePicPath();
				imageLoader.displayImage(profilePicUrl, addACommentProfilePic, options);
				
				EditText chatBubbleEditText = (EditText) footerView.findViewById(R.id.add_comment_text_button);
				// The custom action label is registered under the id KEYCODE_ENTER, the same
				// number onEditorAction compares actionId with.
				chatBubbleEditText.setImeActionLabel("Submit", KeyEvent.KEYCODE_ENTER);
				chatBubbleEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
				chatBubbleEditText.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/gothic.ttf"));
				chatBubbleEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId,
			                                      KeyEvent event) {
			                // Sends only a non-empty comment; the payload carries the poll URL and
			                // the text. The new CommentsListItem is stamped with the current time
			                // in whole seconds and the session's username and UID, and is shown
			                // only after AsyncPostComment gets Success. That task also clears the
			                // box.
			                if (actionId == KeyEvent.KEYCODE_ENTER) {
				                String commentText = v.getText().toString(); 	
				                if (!commentText.equals("")) {
						    		JSONObject send = null;		
						        	try {
										send = new JSONObject();
										send.put("url", "https://polls-backend.example/poll/" + pid);
				
										send.put("commentText", commentText);				
									} catch (JSONException e) {
										e.printStackTrace();
										Analytics.trackThis(pollContext, e);
									}
									
									CommentsListItem sentComment = new CommentsListItem("https://polls-backend.example/profile/image",
															commentText,
															"" + System.currentTimeMillis() / 1000,
															sess.getUsername(),
															sess.getUID());
									AsyncPostComment sendComment = new AsyncPostComment(pid, mAdapter, sentComment, (EditText) v, pollContext);
									sendComment.execute(send);
				                } else {
				                	Toast.makeText(pollContext, "Please type a comment first", Toast.LENGTH_LONG).show();
				                }
							    return true;
			                }
			                // Return true if you have consumed the action, else false.
			                return false;
			        }
			    });
				// Handles Enter from a hardware key the same way as the editor action. Only the
				// key-down event sends, so one press posts once.
				chatBubbleEditText.setOnKeyListener(new EditText.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode ==  KeyEvent.KEYCODE_ENTER)) {
				                String commentText = ((TextView) v).getText().toString(); 	
				                if (!commentText.equals("")) {
						    		JSONObject send = null;		
						        	try {
										send = new JSONObject();
										send.put("url", "https://polls-backend.example/poll/" + pid);
				
										send.put("commentText", commentText);				
									} catch (JSONException e) {
										e.printStackTrace();
										Analytics.trackThis(pollContext, e);
									}
									
									CommentsListItem sentComment = new CommentsListItem("https://polls-backend.example/profile/image",
															commentText,
															"" + System.currentTimeMillis() / 1000,
															sess.getUsername(),
															sess.getUID());
									AsyncPostComment sendComment = new AsyncPostComment(pid, mAdapter, sentComment, (EditText) v, pollContext);
									sendComment.execute(send);
				                } else {
				                	Toast.makeText(pollContext, "Please type a comment first", Toast.LENGTH_LONG).show();
				                }
							    return true;
			                }
			                // Return true if you have consumed the action, else false.
			                return false;
			        
					}
			    
					
				});
				
		        // The footer is added before setAdapter, which older ListView versions require.
		        commentsListView.addFooterView(footerView);
				commentsListView.setAdapter(mAdapter);
			    
				
				
				
				
				int layout = poll.getLayout();
				this.caption.setText(poll.getCaption());
				this.username.setText(poll.getUsername());
				File leftCacheImage = DiscCacheUtil.findInCache(poll.getLeftImage().getRemoteURL(), ImageLoader.getInstance().getDiscCache());
				File rightCacheImage = DiscCacheUtil.findInCache(poll.getRightImage().getRemoteURL(), ImageLoader.getInstance().getDiscCache());
				if (leftCacheImage != null) {
					imageLoader.displayImage("file://" + leftCacheImage.getAbsolutePath(), leftPic);
				} else {
					imageLoader.displayImage(poll.getLeftImage().getRemoteURL(), leftPic);
				}
				if (rightCacheImage != null) {
					imageLoader.displayImage("file://" + rightCacheImage.getAbsolutePath(), rightPic);
				} else {
					imageLoader.displayImage(poll.getRightImage().getRemoteURL(), rightPic);
				}
				this.leftVoteCount = poll.getLeftImageVoteCount();
				this.rightVoteCount = poll.getRightImageVoteCount();
				this.pid = poll.getPID();
				// Layout 3 labels the counts Yes and No; layouts 1, 2 and others show bare
				// numbers.
				if (poll.getLayout() == 3) {
					this.mLeftVoteCountView.setText("Yes: " + leftVoteCount);
					this.mRightVoteCountView.setText("No: " + rightVoteCount);
				} else if (poll.getLayout() == 2) {
					this.mLeftVoteCountView.setText("" + leftVoteCount);
					this.mRightVoteCountView.setText("" + rightVoteCount);
				} else {
					this.mLeftVoteCountView.setText("" + leftVoteCount);
					this.mRightVoteCountView.setText("" + rightVoteCount);
				}
				pollTime = poll.getTime();
				// makeVoteCountVisible reads layoutType, so it must be set before that call below.
				layoutType = poll.getLayout();
				timePostedView.setText("" + pollTime);

				//If own poll or already voted on, show the counts right away
				if (poll.getUID().equals(sess.getUID()) || sess.containsPollVote(this.pid)) {
					// Own polls, and polls the session already holds a vote for, show their counts
					// at once without animation. b is the side stored in the session, and
					// isVotedOn makes later taps only toggle the bars.
					boolean b = sess.getPollVote(pid);
					leftPic.setOnClickListener(new MyLeftImageClickListener(this, pollContext));
					rightPic.setOnClickListener(new MyRightImageClickListener(this, pollContext));
					
					//Display the images
    				isVotedOn = true;
    				makeVoteCountVisible(this, false, b);
				} else {
					// Unvoted: the counts stay hidden until a tap votes.
					isVotedOn = false;
					this.mLeftVoteCountView.setVisibility(View.GONE);
					this.mRightVoteCountView.setVisibility(View.GONE);
					leftPic.setOnClickListener(new MyLeftImageClickListener(this, pollContext));
					rightPic.setOnClickListener(new MyRightImageClickListener(this, pollContext));
				}
				
				
			}
			return row;
		}
		
	}
		
	/**
	 * Places the counts with layout rules and margins, without animation, and sets
	 * countsAreAtBottom to match the bar state passed in.
	 */
	@SuppressLint("NewApi")
	public static void displayVotesInPosition(int layoutType, boolean isActionBarShowing, PollFragment fragment, boolean isLeft) {
		TextView left = fragment.mLeftVoteCountView;
		TextView right = fragment.mRightVoteCountView;
		String leftNumber = left.getText().toString();
		String rightNumber = right.getText().toString();
			
			//Set values for width of text areas
	        Rect textLeft = new Rect();
	        Rect textRight = new Rect();
	        Paint p = new Paint();
	        p.setTextSize(20);
	        p.getTextBounds(leftNumber, 0, leftNumber.length(), textLeft);
	        p.getTextBounds(rightNumber, 0, rightNumber.length(), textRight);
	        
	        RelativeLayout parent = (RelativeLayout) left.getParent();
	        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
	        Point size = new Point();
	        display.getSize(size);
	        
	        int rightMargin = (int) Utils.convertDpToPixel(10, fragment.getActivity());
			int starMargin = (int) Utils.convertDpToPixel(7, fragment.getActivity());
	        int actionBarHeight = (int) Utils.convertDpToPixel(68, fragment.getActivity());
	        
			DisplayMetrics metrics = new DisplayMetrics();
			fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
	       
	        
	        //Move the text areas
	        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
	        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) right.getLayoutParams();
	        // Layout 2 puts the top count at its parent's bottom right; layouts 1 and 3 put the
	        // left count at the bottom left. The right count always goes to the bottom right.
	        if (layoutType == 2) {
	        	leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        } else {
	        	leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        }
	        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        
	        // In layout 1 with the bars shown, both counts are lifted by the 68dp text area; with
	        // the bars hidden, both sit on the bottom edge. Other layouts never lift the left
	        // count, and only the right one gets the 68dp bottom margin while the bars show.
	        // Example: layout 2 with the bars shown puts the top count 10dp from the right and 0
	        // from its parent's bottom, and the bottom count 10dp from the right and 68dp up.
	        if (layoutType == 1) {
	        	if (isActionBarShowing) {
    		    	leftParams.setMargins(rightMargin, 0, 0, actionBarHeight);
    		    	rightParams.setMargins(0, 0, rightMargin, actionBarHeight);
    		    	
    		    	fragment.countsAreAtBottom = false;
	        	} else {
    		    	leftParams.setMargins(rightMargin, 0, 0, 0);
    		    	rightParams.setMargins(0, 0, rightMargin, 0);
    		    	
    		    	fragment.countsAreAtBottom = true;
	        	}
    		    
	        } else {
	        	if (isActionBarShowing) {
    		    	leftParams.setMargins(0, 0, rightMargin, 0);
    		    	rightParams.setMargins(0, 0, rightMargin, actionBarHeight);
    		    	
    		    	fragment.countsAreAtBottom = false;
	        	} else {
    		    	leftParams.setMargins(0, 0, rightMargin, 0);
    		    	rightParams.setMargins(0, 0, rightMargin, 0);
    		    	
    		    	fragment.countsAreAtBottom = true;
	        	}
	        }
	        left.setLayoutParams(leftParams);
	        right.setLayoutParams(rightParams);

	        // Drops the extra top and bottom font padding so each count's box is only as tall as
	        // its line of text.
	        left.setIncludeFontPadding(false);
	        right.setIncludeFontPadding(false);
	        left.setVisibility(View.VISIBLE);
	        right.setVisibility(View.VISIBLE);
	        
	        RelativeLayout.LayoutParams leftStarParams = (RelativeLayout.LayoutParams) fragment.leftStar.getLayoutParams();
	        RelativeLayout.LayoutParams rightStarParams = (RelativeLayout.LayoutParams) fragment.rightStar.getLayoutParams();
	        
	        fragment.leftVoteRoot.invalidate();
	        fragment.rightVoteRoot.invalidate();
	        
			// The star marks the voter's side, chosen by isLeft, and is placed only when the
			// viewer is not the poll's author. In layout 1 the left star sits right of the left
			// count and the right star left of the right count; in other layouts each star sits
			// left of its count. Both keep a 7dp gap and a 2 px bottom margin.
			if (!sess.getUID().equals(fragment.poll.getUID())) {
		        if (layoutType == 1) {
		        	if (isLeft) {
			        	leftStarParams.addRule(RelativeLayout.ALIGN_TOP, left.getId());
			        	leftStarParams.addRule(RelativeLayout.ALIGN_BOTTOM, left.getId());
			        	leftStarParams.addRule(RelativeLayout.RIGHT_OF, left.getId());
			        	leftStarParams.setMargins(starMargin, 0, 0, 2);
			        	fragment.leftStar.setLayoutParams(leftStarParams);
			            fragment.leftStar.setVisibility(View.VISIBLE);
		        	} else {
				        rightStarParams.addRule(RelativeLayout.ALIGN_TOP, right.getId());
				        rightStarParams.addRule(RelativeLayout.ALIGN_BOTTOM, right.getId());
				        rightStarParams.addRule(RelativeLayout.LEFT_OF, right.getId());
				        rightStarParams.setMargins(0, 0, starMargin, 2);
				        fragment.rightStar.setLayoutParams(rightStarParams);
			            fragment.rightStar.setVisibility(View.VISIBLE);			        		
		        	}
		        } else {
			        if (isLeft) {
			        	leftStarParams.addRule(RelativeLayout.ALIGN_TOP, left.getId());
			        	leftStarParams.addRule(RelativeLayout.ALIGN_BOTTOM, left.getId());
			        	leftStarParams.addRule(RelativeLayout.LEFT_OF, left.getId());
			        	leftStarParams.setMargins(0, 0, starMargin, 2);
			        	fragment.leftStar.setLayoutParams(leftStarParams);
			            fragment.leftStar.setVisibility(View.VISIBLE);
			        } else {
				        rightStarParams.addRule(RelativeLayout.ALIGN_TOP, right.getId());
				        rightStarParams.addRule(RelativeLayout.ALIGN_BOTTOM, right.getId());
				        rightStarParams.addRule(RelativeLayout.LEFT_OF, right.getId());
				        rightStarParams.setMargins(0, 0, starMargin, 2);
				        fragment.rightStar.setLayoutParams(rightStarParams);
			            fragment.rightStar.setVisibility(View.VISIBLE);
			        }
		        }
	        }		        
	}
	
	/**
	 * Reads whether the action bar shows at the moment of the call, so callers that hide or show
	 * the bars first get the new state. Taps use animateVote, and pages that load already voted
	 * use displayVotesInPosition. The host must be a SherlockFragmentActivity.
	 */
	@SuppressLint("NewApi")
	public static void makeVoteCountVisible(PollFragment fragment, boolean animationNeeded, boolean isLeft) {
		boolean isActionBarShowing = ((SherlockFragmentActivity) fragment.getActivity()).getSupportActionBar().isShowing();
		final int layoutType = fragment.layoutType;
		if (animationNeeded) {
			
			animateVote(layoutType, isActionBarShowing, fragment, isLeft);

		} else {
			displayVotesInPosition(layoutType, isActionBarShowing, fragment, isLeft);
		}
	}
	/**
	 * Moves the two counts to their final corners by scaling up, holding, then moving back to
	 * normal size, and fades in the voter's star. On API 16 and later it chains Runnables with
	 * withEndAction; below that it chains AnimatorListeners and places no star. Each target is
	 * computed when its move starts, from the screen size, the status bar height and the count's
	 * own size at that moment.
	 */
	@SuppressLint("NewApi")
	public static void animateVote(final int layoutType, final boolean isActionBarShowing, final PollFragment fragment, final boolean isLeft) {
		final TextView left = fragment.mLeftVoteCountView;
		final TextView right = fragment.mRightVoteCountView;
		final ImageView leftStar = fragment.leftStar;
		final ImageView rightStar = fragment.rightStar;
		
		// The left count's parent; its bottom is the reference for the left count in layouts 2 and
		// 3.
		final RelativeLayout leftPic = (RelativeLayout) left.getParent();
		
        // Full display size in pixels; the y targets subtract the status bar height themselves
        // where they need to.
        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        final int width = size.x;
		
		final int rightMargin = (int) Utils.convertDpToPixel(10, fragment.getActivity());
    	final int bottomMargin = (int) Utils.convertDpToPixel(5, fragment.getActivity());
    	final int textAreaHeight = (int) Utils.convertDpToPixel(68, fragment.getActivity());
    	// Worked example with assumed pixel values: screen height 1920, 68dp as 204, 5dp as 15,
    	// status bar 75, count height 60. In layout 1 with the bars shown, topOfTextArea = 1716
    	// and the left count's y = 1716 - 75 - 60 - 15 = 1566. With the bars hidden, y = 1920 - 75
    	// - 60 - 15 = 1770.
    	final int topOfTextArea = (int) (height - Utils.convertDpToPixel(68, fragment.getActivity()));
		
    	DisplayMetrics metrics = new DisplayMetrics();
    	fragment.getActivity().getWindowManager()
    	.getDefaultDisplay().getMetrics(metrics);
    	
    	final int statusBarHeight = Utils.getStatusBarHeight(fragment.getActivity());

    	
		// The counts become visible before the scale-up, including on pages where they were
		// hidden.
		fragment.mLeftVoteCountView.setVisibility(View.VISIBLE);
		fragment.mRightVoteCountView.setVisibility(View.VISIBLE);
		
		final int starMargin = (int) Utils.convertDpToPixel(7, fragment.getActivity());
		final int offset = (int) Utils.convertDpToPixel(24, fragment.getActivity());
		
		                // Runs after the left count's move. It scales the left count to 1, then
		                // the right count, and only when that last scale ends does it clear
		                // isProcessingAnimation, which lets taps through again.
		                final Runnable finalScaleBackUp = new Runnable() {

							@SuppressLint("NewApi")
							@Override
							public void run() {

								left.animate().scaleX(1).scaleY(1).setDuration(300).setListener(new Animator.AnimatorListener () {
						           	@SuppressWarnings("deprecation")
									@Override
									public void onAnimationCancel(Animator animation) {
										right.animate().scaleX(1).scaleY(1).setDuration(300);
										
									}
									@SuppressWarnings("deprecation")
									@Override
									public void onAnimationEnd(Animator animation) {
										// Later slides of the left count must not run this again: it
										// would take over the right count's listener.
										left.animate().setListener(null);
										right.animate().scaleX(1).scaleY(1).setDuration(300).setListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationCancel(Animator animation) {
											}
											@Override
											public void onAnimationEnd(Animator animation) {
												fragment.isProcessingAnimation = false;
											}
											@Override
											public void onAnimationRepeat(Animator animation) {
											}
											@Override
											public void onAnimationStart(Animator animation) {
											}
						           		});
								    	
									}
									@Override
									public void onAnimationRepeat(Animator animation) {
										
									}
									@Override
									public void onAnimationStart(Animator animation) {
										
									}
		
		
						           	});

								}
			            	
		                };
			
            // Computes the left count's target and sets countsAreAtBottom and
            // actionBarAndBottomBarAreShowing from the bar state read before the animation. It
            // then moves the count there over 1000 ms and places the star. The star fades in for
            // 200 ms after an 800 ms delay, so it is fully shown just as the 1000 ms move ends.
            final Runnable endActionLeft = new Runnable() {
            	@Override
            	public void run() {
            		//SCALING
            		//Should end at bottom left of screen
        		    if (layoutType == 1) {
                    	// Layout 1 ends 10dp from the left edge, above the text area or on the
                    	// bottom edge. Other layouts end 10dp from the right of the screen width,
                    	// at a y from the bottom of the count's parent that ignores the bar state,
                    	// so only the flags differ between those two branches.
                    	if (isActionBarShowing) {
            	        	fragment.finalLeftX = (int) (rightMargin);
                    		fragment.finalLeftY = topOfTextArea - statusBarHeight - left.getHeight() - bottomMargin;
                    		fragment.countsAreAtBottom = false;
                    		fragment.actionBarAndBottomBarAreShowing = true;
    	        		} else {//End at bottom bottom, as it should
            	        	fragment.finalLeftX = (int) (rightMargin);
                    		fragment.finalLeftY = height - statusBarHeight  - left.getHeight() - bottomMargin;
                    		fragment.countsAreAtBottom = true;
                    		fragment.actionBarAndBottomBarAreShowing = false;
    	        		} 
        		    } else {//End at bottom right of screen
                    	if (isActionBarShowing) {
            	        	fragment.finalLeftX = (int) (width - left.getWidth() - rightMargin);
                    		fragment.finalLeftY = leftPic.getBottom() - left.getHeight() - bottomMargin;
                    		fragment.countsAreAtBottom = false;
                    		fragment.actionBarAndBottomBarAreShowing = true;
    	        		} else {//End at bottom bottom, as it should     
            	        	fragment.finalLeftX = (int) (width - left.getWidth() - rightMargin);
                    		fragment.finalLeftY = leftPic.getBottom() - left.getHeight() - bottomMargin;
                    		fragment.countsAreAtBottom = true;
                    		fragment.actionBarAndBottomBarAreShowing = false;
    	        		} 
        		    }



                	// x and y set the count's position in its parent directly, so the earlier
                	// layout rules no longer decide where it lands.
                	left
            	    .animate()
            	    .x(fragment.finalLeftX)
            	    .y(fragment.finalLeftY)
                 	.scaleX(1)
                 	.scaleY(1)
            	    .setDuration(1000)
    			    .withEndAction(finalScaleBackUp);
            	    
            	    RelativeLayout.LayoutParams leftStarParams = (RelativeLayout.LayoutParams) leftStar.getLayoutParams();
            	    RelativeLayout.LayoutParams rightStarParams = (RelativeLayout.LayoutParams) rightStar.getLayoutParams();
            	    
            	    fragment.leftVoteRoot.invalidate();
            	    fragment.rightVoteRoot.invalidate();
            	    
        		    if (layoutType == 1) {
		            	    if (isLeft) {
		                	    leftStarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		                	    leftStarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		            		    // The margins put the star against the count's target. With the
		            		    // bars hidden, finalLeftY = height - statusBar - h - 5dp, so the
		            		    // bottom margin height - finalLeftY - h - statusBar + 5dp comes to
		            		    // 10dp; with the bars shown it is 68dp + 10dp. The left margin is
		            		    // the count's x plus its width plus the 7dp gap.
		            		    leftStarParams.setMargins(fragment.finalLeftX + left.getWidth() + starMargin, 0,0, height - fragment.finalLeftY - left.getHeight() - statusBarHeight + bottomMargin);
		            			leftStar.setLayoutParams(leftStarParams);
		            			leftStar.setAlpha(0f);
		            			leftStar.setVisibility(View.VISIBLE);
		            			leftStar.animate().alpha(1.0f).setDuration(200).setStartDelay(800);             			    
		            	    } else {
		                	    rightStarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		                	    rightStarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		            		    // The right star's bottom margin is derived from finalLeftY, the
		            		    // left count's target, together with the right count's height, so
		            		    // it is placed on the row computed for the left count.
		            		    rightStarParams.setMargins(0, 0, rightMargin + right.getWidth() + starMargin,height - fragment.finalLeftY - right.getHeight() - statusBarHeight + bottomMargin);
		                	    rightStar.setLayoutParams(rightStarParams);
		            			rightStar.setAlpha(0f);
		            			rightStar.setVisibility(View.VISIBLE);
		            			rightStar.animate().alpha(1.0f).setDuration(200).setStartDelay(800);      			    
		            	    }
        		    } else {
		            	    if (isLeft) {
		                	    leftStarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		                	    leftStarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		                	    // The right margin width - finalLeftX + 7dp puts the star's right
		                	    // edge 7dp left of the count's left edge, measured from the screen
		                	    // width.
		                	    leftStarParams.setMargins(0, 0, width - fragment.finalLeftX + starMargin, leftPic.getBottom() - fragment.finalLeftY - left.getHeight()+ bottomMargin);
		            			leftStar.setLayoutParams(leftStarParams);
		            			leftStar.setAlpha(0f);
		            			leftStar.setVisibility(View.VISIBLE);
		            			leftStar.animate().alpha(1.0f).setDuration(200).setStartDelay(800);             			    
		            	    } else {
		                	    rightStarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		                	    rightStarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		                	    // The bottom margin is twice 5dp, plus the 68dp text area while
		                	    // the bars show, the same gap the right count's layout 2 and 3
		                	    // target leaves below it.
		                	    if (isActionBarShowing) {
		                	    	rightStarParams.setMargins(0, 0, rightMargin + right.getWidth() + starMargin, textAreaHeight + bottomMargin * 2);
		                	    } else {
		                	    	rightStarParams.setMargins(0, 0, rightMargin + right.getWidth() + starMargin, bottomMargin * 2);
		                	    }
		                	    
		                	    rightStar.setLayoutParams(rightStarParams);
		            			rightStar.setAlpha(0f);
		            			rightStar.setVisibility(View.VISIBLE);
		            			rightStar.animate().alpha(1.0f).setDuration(200).setStartDelay(800);       			    
		            	    }
	            	    
        		    }
            	}

            };	
            
            // Moves the right count to 10dp from the right edge over 1000 ms. Layout 1 uses the
            // same rows as the left count; other layouts leave out the status bar height and keep
            // twice 5dp above the text area or the bottom edge. This step sets no flags, and in
            // layouts 2 and 3 with the bars shown it does not store finalRightX and finalRightY.
            final Runnable endActionRight = new Runnable() {
            	@Override
            	public void run() {
            		//Should end at bottom right of screen
                	if (layoutType == 1) {
            	    	if (isActionBarShowing) {
            		        right
            			    .animate()
            			    .x(width - right.getWidth() - rightMargin)
            		    	.y(topOfTextArea - statusBarHeight - right.getHeight() - bottomMargin)
            			    .setInterpolator(new DecelerateInterpolator())
            		    	.scaleX(1)
            		    	.scaleY(1)
            		    	.setDuration(1000);
            	         	fragment.finalRightX = (int) (width - right.getWidth() - rightMargin);
                    		fragment.finalRightY = topOfTextArea - statusBarHeight - right.getHeight() - bottomMargin;
            	    	} else {
            		        right
            			    .animate()
            			    .x(width - right.getWidth() - rightMargin)
            		    	.y(height - statusBarHeight  - right.getHeight() - bottomMargin)
            			    .setInterpolator(new DecelerateInterpolator())
            		    	.scaleX(1)
            		    	.scaleY(1)
            		    	.setDuration(1000);
            	         	fragment.finalRightX = (int) (width - right.getWidth() - rightMargin);
                    		fragment.finalRightY = height - statusBarHeight  - right.getHeight() - bottomMargin;
            	    	} 
                	} else {//Should end at bottom right of screen
                    	if (isActionBarShowing) {
                	        right
                		    .animate()
                		    .x((int) (width - right.getWidth() - rightMargin))
                	    	.y((int) (topOfTextArea - right.getHeight() - (bottomMargin * 2)))
                		    .setInterpolator(new DecelerateInterpolator())
                	    	.scaleX(1)
                	    	.scaleY(1)
                	    	.setDuration(1000);

                    	} else {
        	                
                        	fragment.finalRightX= (int) (width - right.getWidth() - rightMargin);
                        	fragment.finalRightY = (int) (height - right.getHeight() - (bottomMargin * 2));
                	        right
                		    .animate()
                		    .x(fragment.finalRightX)
                	    	.y(fragment.finalRightY)
                		    .setInterpolator(new DecelerateInterpolator())
                	    	.scaleX(1)
                	    	.scaleY(1)
                	    	.setDuration(1000);

                    	} 
                	}
           	     
            	}
            };             
            // Alpha is not lowered on this path, so this 700 ms step keeps the enlarged count on
            // screen before endActionLeft moves it.
            Runnable endActionLeftFade = new Runnable() {
				@Override
				public void run() {
					left
				    .animate()
					.alpha(1.0f)
					.setDuration(700)
				    .withEndAction(endActionLeft);
					
				}
            	
            };
            // The same hold for the right count, followed by endActionRight.
            Runnable endActionRightFade = new Runnable() {
				@Override
				public void run() {
					right
				    .animate()
					.alpha(1.0f)
					.setDuration(700)
				    .withEndAction(endActionRight);
					
				}
            	
            };           
        	// withEndAction needs API 16, so older versions chain the same steps through
        	// AnimatorListener callbacks. This path sets each count's alpha to 0 and fades it in
        	// over 700 ms, places no stars, and never sets or clears isProcessingAnimation.
        	if (Build.VERSION.SDK_INT < 16) {
        		// Left count chain: scale up, set alpha to 0 and fade in over 700 ms, then compute
        		// the target as endActionLeft does and move there in 1000 ms while scaling back to
        		// 1.
        		left.animate().scaleXBy(5).scaleYBy(5).setDuration(300)
        		.setListener(new Animator.AnimatorListener() {
        		   @Override
        		   public void onAnimationCancel(Animator arg0) {
        		   }
        		   @Override
        		   public void onAnimationEnd(Animator arg0) {
          		        left.setAlpha(0f);
          		        left
        		        //Moves left vote count to the bottom
        			    .animate()
        			    .alpha(1f)
        			    .setDuration(700)
        			    .setListener(new Animator.AnimatorListener() {
        					@Override
        					public void onAnimationCancel(Animator arg0) {
        					}
        		
        					@Override
        					public void onAnimationEnd(Animator arg0) {
            	            		//Should end at bottom left of screen
                            		    if (layoutType == 1) {
	                                	if (isActionBarShowing) {
	                        	        	fragment.finalLeftX = (int) (rightMargin);
	                                		fragment.finalLeftY = topOfTextArea - statusBarHeight  - left.getHeight() - bottomMargin;
	                                		fragment.countsAreAtBottom = false;
	                                		fragment.actionBarAndBottomBarAreShowing = true;
	                	        		} else {
	                        	        	fragment.finalLeftX = (int) (rightMargin);
	                                		fragment.finalLeftY = height - statusBarHeight  - left.getHeight() - bottomMargin;
	                                		fragment.countsAreAtBottom = true;
	                                		fragment.actionBarAndBottomBarAreShowing = false;
	                	        		} 
                            		    } else {
	                                	if (isActionBarShowing) {
	                        	        	fragment.finalLeftX = (int) (width - left.getWidth() - rightMargin);
	                                		fragment.finalLeftY = leftPic.getBottom() - left.getHeight() - bottomMargin;
	                                		fragment.countsAreAtBottom = false;
	                                		fragment.actionBarAndBottomBarAreShowing = true;
	                	        		} else {     
	                        	        	fragment.finalLeftX = (int) (width - left.getWidth() - rightMargin);
	                                		fragment.finalLeftY = leftPic.getBottom() - left.getHeight() - bottomMargin;
	                                		fragment.countsAreAtBottom = true;
	                                		fragment.actionBarAndBottomBarAreShowing = false;
	                	        		} 
                            		    }


        	                	left
        	            	    .animate()
        	            	    .x(fragment.finalLeftX)
        	            	    .y(fragment.finalLeftY)
        	                 	.scaleX(1)
        	                 	.scaleY(1)
        	            	    .setDuration(1000);
        	            	}

        					@Override
        					public void onAnimationRepeat(Animator arg0) {
        					}

        					@Override
        					public void onAnimationStart(Animator arg0) {
        					}
        			    });
        		   }
        		
        		   @Override
        		   public void onAnimationRepeat(Animator arg0) {
        		   }
        		
        		   @Override
        		   public void onAnimationStart(Animator arg0) {
        		   }
        		});
        		// The right count's chain mirrors the left one, and isCollapsingFromExpanded stays
        		// set during its move.
        		right.animate().scaleXBy(5).scaleYBy(5).setDuration(300).setListener(new  Animator.AnimatorListener() {
    			   @Override
    			   public void onAnimationCancel(Animator arg0) {
    			   }
    			   @Override
    			   public void onAnimationEnd(Animator arg0) {
        			        right.setAlpha(0f);
        			        // Only the layout 2 and 3 moves below clear it again, in their end
        			        // actions; the layout 1 moves leave it set.
        			        fragment.isCollapsingFromExpanded = true;
        			        right
    			            //Moves right vote count to the bottom
    			    	    .animate()
    				        .alpha(1f)
    				        .setDuration(700)
    				        .setListener(new Animator.AnimatorListener() {
    				    	    @Override
    				    	    public void onAnimationCancel(Animator arg0) {
    				    	    }
    				
    				            @Override
    				    	    public void onAnimationEnd(Animator arg0) {
    				    		    //Should end at bottom right of screen
    				        	        if (layoutType == 1) {
    		                                	if (isActionBarShowing) {
        					                	right
        					            	    .animate()
        					            	    .x(width - right.getWidth() - rightMargin)
        					            	    .y(topOfTextArea - statusBarHeight - right.getHeight() - bottomMargin)
        					                 	.scaleX(1)
        					                 	.scaleY(1)
        					                 	.setDuration(1000);
        		                	        	fragment.finalRightX = (int) (width - right.getWidth() - rightMargin);
        		                            		fragment.finalRightY = topOfTextArea - statusBarHeight - right.getHeight() - bottomMargin;
    		                	        		} else {
                                            	    right
        					            	    .animate()
        					            	    .x(width - right.getWidth() - rightMargin)
        					            	    .y(height - statusBarHeight  - right.getHeight() - bottomMargin)
        					                 	.scaleX(1)
        					                 	.scaleY(1)
        					                 	.setDuration(1000);
        		                	        	fragment.finalRightX = (int) (width - right.getWidth() - rightMargin);
        		                            		fragment.finalRightY = height - statusBarHeight  - right.getHeight() - bottomMargin;
    		                	        		} 
    				        	        } else {//Should end at bottom right of screen
		                                	if (isActionBarShowing) {
	                                            	    right
	            					            	    .animate()
	            					            	    .x((int) (width - right.getWidth() - rightMargin))
	            					                 	.scaleX(1)
	            					                 	.scaleY(1)
	            					                 	.y((int) (topOfTextArea - right.getHeight() - (bottomMargin * 2)))
	        	            		                  	.setInterpolator(new DecelerateInterpolator())
	        	            		                  	.setDuration(1000)
	            		                            		.withEndAction(new Runnable() {
	            		                           		        @Override
	            		                           		        public void run() {
	                	            		                		fragment.isCollapsingFromExpanded = false;
	            		                           		        }
	            		                            	        });
       		                	        	        fragment.finalRightX= (int) (width - right.getWidth() - rightMargin);
        	                            	            fragment.finalRightY = (int) (topOfTextArea - right.getHeight() - (bottomMargin * 2));    
		                	        	} else {
    					            	    right
        					            	    .animate()
        					            	    .x((int) (width - right.getWidth() - rightMargin))
        					                 	.scaleX(1)
        					                 	.scaleY(1)
        					                 	.y((int) (height - right.getHeight() - (bottomMargin * 2)))
    	            		                  	.setInterpolator(new DecelerateInterpolator())
    	            		                  	.setDuration(1000)
        					                 	.withEndAction(new Runnable() {
        		                           		@Override
        		                           		public void run()
        		                           		{ 
        		                        		    fragment.isCollapsingFromExpanded = false;
        		                           		}
        		                           		});
       		                	        	fragment.finalRightX= (int) (width - right.getWidth() - rightMargin);
    	                            		fragment.finalRightY = (int) (height - right.getHeight() - (bottomMargin * 2));
		                	        	} 
    				        	        }
    				            }
    				
    				            @Override
    				    	    public void onAnimationRepeat(Animator arg0) {
    				            }
    				
        			    	    @Override
        				        public void onAnimationStart(Animator arg0) {
        				        }
			    	        });
    			   }
    			
    			   @Override
    			   public void onAnimationRepeat(Animator arg0) {
    			   }
    			
    			   @Override
    			   public void onAnimationStart(Animator arg0) {
    			   }
    	       });


        	}
        	
        	//for api 16 and above
        	else {
            	//Ready up boolean to disallow touch on ActionBar during animations
        		fragment.isProcessingAnimation = true;
        		// scaleXBy(5) adds 5 to the current scale, so a count at scale 1 grows to 6 times
        		// its size in 300 ms. isProcessingAnimation was set just above, so taps are
        		// ignored through the whole sequence until finalScaleBackUp's last step ends.
        		left.animate().scaleXBy(5).scaleYBy(5).setDuration(300).withEndAction(endActionLeftFade);
        		right.animate().scaleXBy(5).scaleYBy(5).setDuration(300).withEndAction(endActionRightFade);
        	}

	}
	/**
	 * Click handler for the left image, the top one in layout 2. The first tap on an unvoted page
	 * votes for the left side, and every tap outside a vote animation also toggles the bars.
	 */
	public static class MyLeftImageClickListener implements View.OnClickListener{
		public PollFragment fragment;
		private Context leftImageListenerContext;
		ImageLoader imageLoader = ImageLoader.getInstance();
		File leftCacheImage;
		File rightCacheImage;
		
		public MyLeftImageClickListener(PollFragment thefragment, Context c) {
			fragment = thefragment;
			this.leftImageListenerContext = c;
		}
		@Override
		public void onClick(View v) {
			//Don't allow toggling if animations are in progress
			if (!fragment.isProcessingAnimation) {
				
				//If no toggle is in progress, allow toggling
	    		if (!fragment.isProcessingToggle) {
    				// The toggle runs before the vote so that makeVoteCountVisible below reads the
    				// bar state the toggle left. Passing true on an unvoted page stops the
    				// toggle's own count slide, since the vote animation places the counts.
    				if (fragment.isVotedOn) {
    					fragment.toggleActionBarTopAndBottomShowing(false); //just toggle it
    					
    				} else {
    					fragment.toggleActionBarTopAndBottomShowing(true);
    				}
	    		} 
	    		if (!fragment.isVotedOn) {
            		// If has not voted-on, display votes.
    				if (!sess.containsPollVote(fragment.poll.getPID())) {
	            		// The session check keeps a vote the session already holds from being
	            		// counted twice. Example: with no stored vote, a count of 12 becomes 13
	            		// and shows as "13".
	            		fragment.leftVoteCount++;	
	    			}
            		
    				int votes = fragment.leftVoteCount;
    				
    				// Writes the count back into the Poll, the same object the adapter's list
    				// holds, so a page rebuilt from it starts from the new count.
    				fragment.poll.leftImageVoteCount = votes;

                	fragment.mLeftVoteCountView.setText("" + votes);

                	//Only send the vote if this poll has not been voted on
        			if (!sess.containsPollVote(fragment.poll.getPID())) {
                    	//Server notification that vote was added
                        ExecuteVote dataSender = new ExecuteVote(leftImageListenerContext, fragment.poll, true);
    		            // The third argument true marks the left side, as addVotedOnPoll below
    		            // does.
    		            dataSender.execute();
            		}
                	// Recording the vote after both session checks keeps them reading the state
                	// from before this tap.
                	sess.addVotedOnPoll(fragment.poll.getPID(), true);
                	fragment.isVotedOn = true;
    				
        			//Display counts and animate
        			makeVoteCountVisible(fragment, true, true);

        		}
			}
		}
		
	}
	
    /**
     * Mirror of the left listener for the right image, the bottom one in layout 2; it records and
     * sends the vote with false and animates with isLeft false.
     */
    public static class MyRightImageClickListener implements View.OnClickListener{
		public PollFragment fragment;
		private Context rightImageListenerContext;

		public MyRightImageClickListener(PollFragment thefragment, Context rightContext) {
			fragment = thefragment;
			this.rightImageListenerContext = rightContext;
		}
		
		@Override
		public void onClick(View v) {
			if (!fragment.isProcessingAnimation) {
			
	    		if (!fragment.isProcessingToggle) {
    				if (fragment.isVotedOn) {
    					fragment.toggleActionBarTopAndBottomShowing(false); //just toggle it
    					
    				} else {
    					fragment.toggleActionBarTopAndBottomShowing(true);
    				}
	    		}
            	
        		if (!fragment.isVotedOn) {
            		// If has not voted-on, display votes.
            		if (!sess.containsPollVote(fragment.poll.getPID())) {
	            		fragment.rightVoteCount++;
            		}
        			
    				int votes = fragment.rightVoteCount;  
        			fragment.poll.rightImageVoteCount = votes;

                	fragment.mRightVoteCountView.setText("" + votes);

                	//Only send the vote if this poll has not been voted on
        			if (!sess.containsPollVote(fragment.poll.getPID())  ) {
                    	//Server notification that vote was added
                        ExecuteVote dataSender = new ExecuteVote(rightImageListenerContext, fragment.poll, false);
    		            dataSender.execute();
        			}
                	sess.addVotedOnPoll(fragment.poll.getPID(), false);
                	fragment.isVotedOn = true;

    				
        			//Display counts and animate
        			makeVoteCountVisible(fragment, true, false);

        			
        		}      	    
			}

		}
		
	}
	
    /**
     * Loads a poll's comments with NetworkUtils.get off the UI thread and appends them to the
     * page's adapter on the UI thread.
     */
    public static class GetCommentsList extends AsyncTask<String, Void, JSONObject> {
        private CommentsArrayAdapter theAdapter;
        private Context getCommentsListContext;
        public GetCommentsList(CommentsArrayAdapter adapter, Context c) {
        	theAdapter = adapter;
        	this.getCommentsListContext = c;
        }
        @Override
        protected JSONObject doInBackground(String... params) {
        	String url = params[0];
        	NetworkUtils networkUtils = new NetworkUtils(getCommentsListContext);
        	JSONObject returnJSON = networkUtils.get(url);

            return returnJSON;
        }
    	@Override
    	protected void onPostExecute(JSONObject json) {
    		// Each element of the Result array needs commentText, profileImageURL, time, uname and
    		// email. Any exception, a null response included, is printed and tracked, and whatever
    		// parsed before it is still added. If the third comment lacks email, for example, the
    		// first two appear.
    		List<CommentsListItem> commentsList = new ArrayList<CommentsListItem> ();
    		try {
    			JSONArray commentsArray =  json.getJSONArray("Result");
    			if (commentsArray.length() > 0) {
    				for (int j = 0; j < commentsArray.length(); j++) {
	        			JSONObject currentCommentItem = commentsArray.getJSONObject(j);
	        			String commentText = currentCommentItem.getString("commentText");
	        			String profilePicURL = currentCommentItem.getString("profileImageURL");
	        			String time = currentCommentItem.getString("time");
	        			String userName = currentCommentItem.getString("uname");
	        			String email = currentCommentItem.getString("email");
	        			CommentsListItem item = new CommentsListItem(profilePicURL, commentText, time, userName, email);
	        			commentsList.add(item);
	    			}
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			Analytics.trackThis(this.getCommentsListContext, e);
    		} catch (Exception e) {
    			e.printStackTrace();
    			Analytics.trackThis(this.getCommentsListContext, e);
    		}
    		
    		// The adapter gets the list even when it is empty, so a failed load leaves the
    		// comments as they were.
    		theAdapter.addAll(commentsList);
    		theAdapter.notifyDataSetChanged();
    		
       		
    	}
    	
    }
    /**
     * Posts one comment while a progress dialog shows, then adds the locally built item to the
     * list on Success or shows an alert on Failure.
     */
    public static class AsyncPostComment extends AsyncTask<JSONObject, Void, JSONObject> {
    	
        /**
         * Assigned before the alert is shown, so the Okay button's dismiss always finds it.
         */
        AlertDialog alert;
    	private String pid;
    	private CommentsArrayAdapter mAdapter;
    	private CommentsListItem comment;
    	private EditText textBox;
		private ProgressDialog sending;
    	private Context commentContext;
    	
    	
    	public AsyncPostComment(String PID, CommentsArrayAdapter adapter, CommentsListItem comment, EditText textBox, Context commentContext) {
    		this.pid = PID;
    		this.mAdapter = adapter;
    		this.comment = comment;
    		this.textBox = textBox;
    		this.commentContext = commentContext;
    	}
    	
        @Override
        protected void onPreExecute() {
        	sending = new ProgressDialog(this.commentContext);
        	sending.setTitle("Sending");
        	sending.setMessage("Submitting comment...");
        	sending.show();
        }
        
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The JSON built in the footer listeners goes to the comment URL for this pid, and
			// NetworkUtils.post returns the response as a JSONObject.
			JSONObject json = params[0];
			NetworkUtils util = new NetworkUtils(this.commentContext);
			JSONObject returnJSON = util.post("https://polls-backend.example/poll/comment/" + pid, json);
			return returnJSON;
		}
		
		@Override
		protected void onPostExecute(JSONObject returnJSON) {
			// The text box is cleared and the progress dialog hidden whatever the server answers.
			this.textBox.setText("");//Clear it now
			sending.hide(); //ProgressDialog
			try {
				// Only a Result that equals the String "Success" or "Failure" is handled; any
				// other value leaves the list unchanged.
				if (returnJSON.get("Result").equals("Success")) {
					// The item added is the one built on the device, with the local time and the
					// session's user, not one read from the response.
					mAdapter.add(comment);
					mAdapter.notifyDataSetChanged();
				} else if (returnJSON.get("Result").equals("Failure")) {
		    		AlertDialog.Builder failureBuilder = new AlertDialog.Builder(this.commentContext);   		
		    		failureBuilder.setTitle("Failure");
		    		failureBuilder.setMessage("Unable to post comment at this time." );
		    		failureBuilder.setPositiveButton("Okay", new AlertDialog.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface arg0, int arg1) {
		    				alert.dismiss();    			
		    			}
		    		});
	  	            alert = failureBuilder.create();
	  	            alert.show();						
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Analytics.trackThis(this.commentContext, e);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				Analytics.trackThis(this.commentContext, npe);
				Toast.makeText(this.commentContext, "An error occured.  The comment may be too long.", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Analytics.trackThis(this.commentContext, e);
				Toast.makeText(this.commentContext, "An error occured. Please try again later", Toast.LENGTH_LONG).show();
			}
		}
    }
	/**
	 * Single page shown when getAdapterData ends with no polls; it only inflates
	 * no_polls_yet_view.
	 */
	public static class NoPollsFragment extends SherlockFragment {
		
		static NoPollsFragment newInstance() {
			NoPollsFragment f = new NoPollsFragment();
			
			return f;
		}
		
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View page = inflater.inflate(R.layout.no_polls_yet_view, container, false);
			return page;
		}
	}
	
	/**
	 * Returns the adapter's own list, not a copy, and null until a non-null poll has arrived.
	 */
	public ArrayList<Poll> getPolls() {
		return this.polls;
	}

}
