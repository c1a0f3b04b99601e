/*
 * Holds one comment on a poll with its author's username, email and profile picture URL, and its
 * posting time as epoch seconds kept as text. The constructor routes each value through its setter
 * without checks. getTime turns the stored time into a relative label such as "3 days ago" by
 * measuring the gap to the current clock with Joda-Time, and falls back to "now" when the time
 * can't be read.
 */
package net.quadedor.tally.models;

import java.sql.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.Years;

public class CommentsListItem {
	
	/**
	 * Seconds since the Unix epoch as text, possibly with a fraction; it is parsed again on every
	 * getTime call.
	 */
	private String timePosted;
	private String profilePicUrl;
	private String email;
	private String username;
	private String comment;

	/**
	 * Argument order differs from field order: picture URL, comment, time, username, email.
	 */
	public CommentsListItem(String profilePicUrl, String comment, String timePosted, String username, String email) {
		this.setProfilePicUrl(profilePicUrl);
		this.setComment(comment);
		this.setTimePosted(timePosted);
		this.setUsername(username);
		this.setEmail(email);
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTimePosted() {
		return timePosted;
	}

	public void setTimePosted(String timePosted) {
		this.timePosted = timePosted;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		String time;
		try {
			// The cast happens before the multiply, so fractions are dropped: "1.9" becomes 1
			// second, then 1000 ms.
			long pollTimeMillis = ((long)Double.parseDouble(getTimePosted()))*1000;
	        Date pollTime = new Date(pollTimeMillis);
	        long rightNonMillis = System.currentTimeMillis();
	        Date rightNow = new Date(rightNonMillis);
	        // Every unit measures the same span. The branches below report the largest unit that
	        // has reached one full step of the next unit up. For example, 3700 seconds gives hours
	        // 1 and minutes 61, so the result is "1 hour ago".
	        int years_ = Years.yearsBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getYears();
	        int days_ = Days.daysBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getDays();
	        int hours_ = Hours.hoursBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getHours();	
	        int minutes_ = Minutes.minutesBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getMinutes();
	        int seconds_ = Seconds.secondsBetween(new DateTime(pollTimeMillis), new DateTime(rightNow)).getSeconds();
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
					// Under a minute, including 45 seconds, gives "now"; 125 seconds gives "2
					// minutes ago".
					if (seconds_ >= 60) {
						if (minutes_ != 1) {
							time = minutes_ + " minutes ago";
						} else {
							time = minutes_ + " minute ago";
						}
					} else if (seconds_ < 0) {
							time = "now";
					} else {
						time = "now";
					}
				}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			time = "now";
		}
		return time;
	}
	
}
