package net.quadedor.tally.utils;

import android.net.Uri;

/**
 * The backend's addresses that are built in more than one place, or from values.
 */
public class TallyURL {
	public static final String LOGIN = "https://tally-production.example/login";
	public static final String REGISTER = "https://tally-production.example/registerUser/phase_1";
	public static final String VOTE = "https://polls-backend.example/vote";
	public static final String MY_POLLS = "https://polls-backend.example/user/polls";
	public static final String FRIENDS = "https://polls-backend.example/friends";
	public static final String SUGGESTED_FRIENDS = "https://polls-backend.example/friends/suggested";
	public static final String CONTACTS_UPLOAD = "https://polls-backend.example/contacts/upload";

	public static String getForgotPasswordURLPhase1(String email) {
		return "https://tally-production.example/forgotPassword/phase_1/" + Uri.encode(email);
	}

	public static String getForgotPasswordURLPhase2(String email) {
		return "https://tally-production.example/forgotPassword/phase_2/" + Uri.encode(email);
	}

	/** The feed from offset, every user's polls or only the user's friends' polls. */
	public static String getFeedURL(boolean isGlobal, int offset) {
		return "https://polls-backend.example/feed/" + (isGlobal ? "global/" : "friends/") + offset;
	}
}
