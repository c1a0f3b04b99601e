package net.quadedor.tally.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import net.quadedor.tally.login.LoginJSONParser;

import org.json.JSONObject;

/**
 * Keeps the signed-in user's login reply in "TallySharedPreferences" under LoginJSONParser's keys,
 * and the side the user voted for on each poll.
 */
public class SessionManager {
	private static final String KEY_GROUP = "group";
	private static final String KEY_APP_VERSION = "appVersion";
	private static final String VOTE_PREFIX = "vote_";
	private final Context context;
	private final SharedPreferences pref;

	public SessionManager(Context context) {
		this.context = context;
		this.pref = context.getSharedPreferences(LoginJSONParser.PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Stores the login reply; the app version is kept too, so that isUpdate can tell. */
	public void createLoginSession(JSONObject json) {
		pref.edit()
				.putBoolean(LoginJSONParser.IS_LOGIN, true)
				.putString(LoginJSONParser.KEY_UID, json.optString(LoginJSONParser.KEY_UID))
				.putString(LoginJSONParser.KEY_USERNAME, json.optString(LoginJSONParser.KEY_USERNAME))
				.putString(LoginJSONParser.KEY_EMAIL, json.optString(LoginJSONParser.KEY_EMAIL))
				.putString(LoginJSONParser.KEY_F_NAME, json.optString(LoginJSONParser.KEY_F_NAME))
				.putString(LoginJSONParser.KEY_L_NAME, json.optString(LoginJSONParser.KEY_L_NAME))
				.putString(LoginJSONParser.KEY_SESSION, json.optString(LoginJSONParser.KEY_SESSION))
				.putString(KEY_GROUP, json.optString(KEY_GROUP))
				.putString(KEY_APP_VERSION, appVersion())
				.commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(LoginJSONParser.IS_LOGIN, false);
	}

	/** True when the app has been updated since the user signed in. */
	public boolean isUpdate() {
		return isLoggedIn() && !appVersion().equals(pref.getString(KEY_APP_VERSION, ""));
	}

	public String getUsername() {
		return pref.getString(LoginJSONParser.KEY_USERNAME, "");
	}

	public String getUID() {
		return pref.getString(LoginJSONParser.KEY_UID, "");
	}

	public String getGroup() {
		return pref.getString(KEY_GROUP, "");
	}

	public String getFirstName() {
		return pref.getString(LoginJSONParser.KEY_F_NAME, "");
	}

	public String getLastName() {
		return pref.getString(LoginJSONParser.KEY_L_NAME, "");
	}

	public void clearAll() {
		pref.edit().clear().commit();
	}

	public boolean containsPollVote(String pid) {
		return pref.contains(VOTE_PREFIX + pid);
	}

	/** The side voted for: true for the left (or top) picture. */
	public boolean getPollVote(String pid) {
		return pref.getBoolean(VOTE_PREFIX + pid, false);
	}

	public void addVotedOnPoll(String pid, boolean isLeft) {
		pref.edit().putBoolean(VOTE_PREFIX + pid, isLeft).commit();
	}

	private String appVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
