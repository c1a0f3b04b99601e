package net.quadedor.tally.profile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the address of the signed-in user's profile picture.
 */
public class ProfilePicSessionManager {
	private static final String KEY_PROFILE_PIC = "profilePicPath";
	private final SharedPreferences pref;

	public ProfilePicSessionManager(Context context) {
		this.pref = context.getSharedPreferences("ProfilePicSessionManager", Context.MODE_PRIVATE);
	}

	public void setProfilePicPath(String path) {
		pref.edit().putString(KEY_PROFILE_PIC, path).commit();
	}

	/** The stored address, or null when there is none. */
	public String getProfilePicPath() {
		return pref.getString(KEY_PROFILE_PIC, null);
	}
}
