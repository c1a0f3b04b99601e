/*
 * A ListView that shows one poll and also carries its data: one or two Image objects, caption,
 * ids, vote counts, author, posting time and comments. Every constructor ends in loadViews, which
 * adds the poll layout as the list header and an add-comment row as the footer and caches their
 * image, caption, username and comment views. The setm... methods write into those cached views,
 * so they rely on that step having run. The short constructors build new polls, take the username
 * from the SessionManager, and are serialized through createPollJSON. The long ones hold polls
 * with ids, votes and an epoch-seconds time, which getTime turns into a relative label.
 */
package net.quadedor.tally.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.quadedor.tally.R;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.SessionManager;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll extends ListView {
	/**
	 * Public, and also reachable through the getters and setters below.
	 */
	public int leftImageVoteCount;
	public int rightImageVoteCount;
	private Image leftImage;
	private Image rightImage;
	private String UID;
	private String PID;
	private String caption;
	private String username;
	private String epochTimeString;
	private int layoutType;
	private User user;
	/**
	 * Plain strings, kept apart from commentsList; only getComments and setComments use them.
	 */
	private ArrayList<String> comments = new ArrayList<String>();
	private List<CommentsListItem> commentsList;
	/**
	 * Set by every constructor except the Context-only one; supplies the username for new polls
	 * and the UID that createPollJSON sends.
	 */
	private SessionManager sm;

	private TextView mCaption;
	private ImageView mProfilePic;
	private TextView mComment;
	private TextView usernameView;
	private ImageView mLeftImageView;
	private ImageView mRightImageView;
	
	/**
	 * Leaves the session, images and text fields unset. layoutType keeps its default 0, so
	 * loadViews uses the side-by-side layout.
	 */
	public Poll(Context context) {
		super(context);
		loadViews();
	}
	
	/*
	 * Single Image Constructor
	 */
	public Poll(Context context, Image leftImage, int layoutType) {
		super(context);
		// Caption, UID and PID start empty for a poll being created on this device.
		sm = new SessionManager(context);
		this.leftImage = leftImage;
		this.username = sm.getUsername();
		this.caption = "";
		this.UID = "";
		this.PID = "";
		this.layoutType = layoutType;
		loadViews();
	}

	public Poll(Context context, Image leftImage, Image rightImage,
			int layoutType) {
		super(context);
		sm = new SessionManager(context);
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.username = sm.getUsername();
		this.caption = "";
		this.UID = "";
		this.PID = "";
		this.layoutType = layoutType;
		loadViews();
	}

	/**
	 * Full form used for polls with ids, votes, time and comments; the right image may be passed
	 * as null for single-image polls.
	 */
	public Poll(Context context, Image leftImage, Image rightImage,
			String UID, String caption, String PID, int lVotes, int RVotes,
			String username, String time, int layoutType, List<CommentsListItem> comments) {
		super(context);
		sm = new SessionManager(context);
		// Stored by reference, so addComment appends to the caller's list.
		setCommentsList(comments);
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.caption = caption;
		this.username = username;
		this.UID = UID;
		this.PID = PID;
		this.layoutType = layoutType;
		this.leftImageVoteCount = lVotes;
		this.rightImageVoteCount = RVotes;
		this.epochTimeString = time;
		this.layoutType = layoutType;
		loadViews();
	}
	
	public Poll(Context context, Image leftImage, String uID, String caption,
			String pID, int lVotes, int RVotes, String Username, String time,
			int layoutType) {
		super(context);
		sm = new SessionManager(context);
		this.leftImage = leftImage;
		this.caption = caption;
		this.username = Username;
		this.UID = uID;
		this.PID = pID;
		this.layoutType = layoutType;
		this.leftImageVoteCount = lVotes;
		this.rightImageVoteCount = RVotes;
		this.epochTimeString = time;
		// Construction throws NumberFormatException unless time is a whole decimal number,
		// although getTime itself accepts fractions.
		long epochTime = Long.valueOf(epochTimeString);
		loadViews();

	}

	/**
	 * Layouts 0 and 1 share the side-by-side ids and 2 uses the top/bottom ids. Any other value
	 * falls through to the third set. The views are found in this list's header, the poll's own
	 * layout, and its footer, the add-a-comment row, as the pager's poll page holds them.
	 */
	public void loadViews() {
		// The header and footer are added before any lookup so the findViewById calls below can
		// reach ids inside them.
		addHeaderView(inflate(getContext(), layoutType == 0 || layoutType == 1 ? R.layout.poll_1 : layoutType == 2 ? R.layout.poll_2 : R.layout.poll_3, null));
		addFooterView(inflate(getContext(), R.layout.comments_add_comment_item, null));
		mProfilePic = (ImageView) findViewById(R.id.add_a_comment_profile_pic);
		// The profile picture and comment views come from the footer row, so they are the same for
		// every layout.
		mComment = (TextView) findViewById(R.id.add_comment_text_button);
		if (this.layoutType == 0 || this.layoutType == 1) {// 2 images side by
															// side
			//Get Image Views
			mLeftImageView = (ImageView) findViewById(R.id.left_picture_in_poll_explore_1);
			mRightImageView = (ImageView) findViewById(R.id.right_picture_in_poll_explore_1);

			//get Caption TextViews
			mCaption = (TextView) findViewById(R.id.explore_poll_caption_1);
			
			//get Username TextViews
			usernameView = (TextView) findViewById(R.id.username_poll_1);
			setUsernameView(usernameView);

		} else {
			if (this.layoutType == 2) {
				//Get Image Views
				mLeftImageView = (ImageView) findViewById(R.id.top_picture_in_poll_explore_2);
				mRightImageView = (ImageView) findViewById(R.id.bottom_picture_in_poll_explore_2);

				//get Caption TextViews
				mCaption = (TextView) findViewById(R.id.explore_poll_caption_2);
				
				//get Username TextViews
				usernameView = (TextView) findViewById(R.id.username_poll_2);
				setUsernameView(usernameView);
			} else {
				//Get Image Views
				mLeftImageView = (ImageView) findViewById(R.id.left_picture_in_poll_explore_3);
				mRightImageView = (ImageView) findViewById(R.id.right_picture_in_poll_explore_3);

				//get Caption TextViews
				mCaption = (TextView) findViewById(R.id.explore_poll_caption_3);
				
				//get Username TextViews
				usernameView = (TextView) findViewById(R.id.username_poll_3);
				setUsernameView(usernameView);
			}
		}
	}
	
	/**
	 * Builds the upload payload, for example
	 * {"Caption":"...","UID":"...","layout":"2","ImageDataLeft":{"ImageData":"..."},"ImageDataRight":{...}}.
	 * JSON errors are printed and the partly filled object is still returned.
	 */
	public JSONObject createPollJSON(Bitmap bMapLeft, Bitmap bMapRight){
		// Both bitmaps must be non-null because both are measured here, even when there is no
		// right image.
		Log.d("POLL", bMapLeft.getByteCount() + " R: " + bMapRight.getByteCount());
		JSONObject pollJSONObj = new JSONObject();
		JSONObject leftImageJSON = leftImage.createImageJSON(bMapLeft);
		try {
			// Only logs the encoded length; a missing ImageData key is printed and skipped.
			String bytes = leftImageJSON.getString("ImageData");
			Log.d("POLL", "b64 bytes: " + bytes.getBytes().length);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		JSONObject rightImageJSON;
		// Single-image polls still send an ImageDataRight object, holding an empty ImageData
		// string.
		if(rightImage != null){
			rightImageJSON = rightImage.createImageJSON(bMapRight);

		}else{
			rightImageJSON = new JSONObject();
			try {
				rightImageJSON.put("ImageData", 
						"");
			} catch (JSONException e) {
				e.printStackTrace();
				Analytics.trackThis(getContext(), e);
			}
		}
		
		try {
			pollJSONObj.put("Caption", caption); 
			// The UID comes from the session, not from this poll's UID field.
			pollJSONObj.put("UID",  sm.getUID());
			// Sent as text, so layout 2 becomes "2".
			pollJSONObj.put("layout", "" + layoutType);
			pollJSONObj.put("ImageDataLeft", leftImageJSON);
			pollJSONObj.put("ImageDataRight", rightImageJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pollJSONObj;
	}

	public ArrayList<String> getComments() {
		return comments;
	}

	public Image getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(Image image) {
		this.leftImage = image;
	}
	
	public Image getRightImage(){
		return rightImage;
	}

	public String getUID() {
		return UID;
	}

	public int getLayout() {
		return layoutType;
	}

	/**
	 * Unlike CommentsListItem.getTime there is no catch: a null or non-numeric epochTimeString
	 * throws here. Spans under a minute are counted in seconds rather than shown as now.
	 */
	public String getTime() {
		long pollTimeMillis = ((long)Double.parseDouble(epochTimeString))*1000;
        Date pollTime = new Date(pollTimeMillis);
        long rightNonMillis = System.currentTimeMillis();
        Date rightNow = new Date(rightNonMillis);
        int years_ = Years.yearsBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getYears();
        int days_ = Days.daysBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getDays();
        int hours_ = Hours.hoursBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getHours();	
        int minutes_ = Minutes.minutesBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getMinutes();
        int seconds_ = Seconds.secondsBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getSeconds();
        String time;
        // The largest unit that has reached one full step of the next unit up is reported. For
        // example, 30 hours gives hours 30 and days 1, so the result is "1 day ago".
        if (days_ >= 365) {
    		if (years_ != 1) {
    			time = years_ + " years ago";
    		} else {
    			time = years_ + " year ago";
    		}
    	} else if (hours_ >= 24) {
    		if (days_ != 1) {
    			time = days_ + " days ago";
    		} else {
    			time = days_ + " day ago";
    		}
    	} else {
    		if (minutes_ >= 60) {
    			if (hours_ != 1) {
    			time = hours_ + " hours ago" ;
    			} else {
    				time = hours_ + " hour ago" ;
				}
			} else {
				if (seconds_ >= 60) {
					if (minutes_ != 1) {
						time = minutes_ + " minutes ago";
					} else {
						time = minutes_ + " minute ago";
					}
				} else if (seconds_ >= 0) {
					if (seconds_ != 1) {
						time = seconds_ + " seconds ago";
					} else {
					time = seconds_ + " second ago";
					}
				} else {
					time = "0 seconds ago";
				}
			}
    	}
		return time;
	}

	public void setTime(String time) {
		this.epochTimeString = time;

	}

	public void setRightImage(Image rImage) {
		this.rightImage = rImage;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Views come from loadViews, which every constructor runs before returning.
	 */
	public void setmLeftImageViewDrawable(Drawable d){
		mLeftImageView.setImageDrawable(d);
	}
	
	public void setmRightImageViewDrawable(Drawable d){
		mRightImageView.setImageDrawable(d);
	}
	
	
	public void setmProfilePicDrawable(Drawable d){
		mProfilePic.setImageDrawable(d);
	}
	
	public void setmCaption(String s){
		mCaption.setText(s);
	}
	
	public void setmComment(String s){
		mComment.setText(s);
	}
	
	public int getLeftImageVoteCount() {
		return leftImageVoteCount;
	}

	public void setLeftImageVoteCount(int leftImageVoteCount) {
		this.leftImageVoteCount = leftImageVoteCount;
	}

	public int getRightImageVoteCount() {
		return rightImageVoteCount;
	}

	public void setRightImageVoteCount(int rightImageVoteCount) {
		this.rightImageVoteCount = rightImageVoteCount;
	}

	public void setComments(ArrayList<String> comments) {
		this.comments = comments;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns the string value of this object
	 */
	@Override
	public String toString() {
		// Null after the Context-only constructor until setCaption is called.
		return caption;
	}

	public String getUsername() {
		return username;
	}

	public void scaleToHalfScreenSize(int screenWidth, int screenHeigth) {
	}

	public String getPID() {
		return PID;
	}

	public TextView getUsernameView() {
		return usernameView;
	}

	public void setUsernameView(TextView usernameView) {
		this.usernameView = usernameView;
	}


	public List<CommentsListItem> getCommentsList() {
		return commentsList;
	}


	/**
	 * Kept by reference, not copied.
	 */
	public void setCommentsList(List<CommentsListItem> commentsList) {
		this.commentsList = commentsList;
	}
	
	/**
	 * Needs a list from the full constructor or setCommentsList, and that list must accept
	 * additions.
	 */
	public void addComment(CommentsListItem comment) {
		getCommentsList().add(comment);
	}

}
