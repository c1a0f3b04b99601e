/*
 * Keeps per-username first-time flags like the profile tracker, but in its own preferences file,
 * so the two sets of flags never affect each other. SplashPageActivity reads these flags with the
 * session username; any username never marked, including an empty one, reads as true.
 */
package net.quadedor.tally;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTimeSessionTracker {
    private static final String TAG = "FirstTimeSessionTracker";
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    Context context;
    SharedPreferences pref;

    public FirstTimeSessionTracker(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(TAG, this.PRIVATE_MODE);
    }

    public boolean isFirstTime(String username) {
        return this.pref.getBoolean(username, true);
    }

    public void setIsNoLongerFirstTime(String username) {
        this.editor = this.pref.edit();
        this.editor.putBoolean(username, false);
        this.editor.commit();
    }

    public void clearAll() {
        this.editor = this.pref.edit();
        this.editor.clear();
        this.editor.commit();
    }
}
