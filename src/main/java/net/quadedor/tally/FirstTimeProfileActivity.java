/*
 * Records, per username, whether the first-time profile flow still applies, in a private
 * preferences file named after TAG. A username with no stored entry counts as first time. Marking
 * it stores false, and clearAll wipes the flag for every user at once.
 */
package net.quadedor.tally;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTimeProfileActivity {
    private static final String TAG = "FirstTimeProfileActivity";
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    Context context;
    SharedPreferences pref;

    public FirstTimeProfileActivity(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(TAG, this.PRIVATE_MODE);
    }

    public boolean isFirstTime(String username) {
        return this.pref.getBoolean(username, true);
    }

    public void setIsNoLongerFirstTime(String username) {
        this.editor = this.pref.edit();
        this.editor.putBoolean(username, false);
        // commit writes synchronously and returns a success flag, which is ignored here.
        this.editor.commit();
    }

    public void clearAll() {
        this.editor = this.pref.edit();
        this.editor.clear();
        this.editor.commit();
    }
}
