/*
 * Turns an Enter key-down in the comment box into a posted comment. It packs the typed text and
 * the poll's UID into JSON. It also builds a local comment item from the stored picture path,
 * username and UID. Both go to an AsyncPostComment task along with the fragment's adapter, the
 * edit text and the context.
 */
package net.quadedor.tally.explore;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import net.quadedor.tally.models.CommentsListItem;
import net.quadedor.tally.profile.ProfilePicSessionManager;
import net.quadedor.tally.utils.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

class CommentKeyListener implements View.OnKeyListener {
    private final EditText chatBubbleEditText;
    final TallyPagerAdapter.PollFragment fragment;

    CommentKeyListener(TallyPagerAdapter.PollFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.chatBubbleEditText = editText;
    }

    // Posts the typed comment when the enter key is pressed down
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter posts, so each press sends exactly one comment.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String mComment = this.chatBubbleEditText.getText().toString();
            JSONObject jsin = new JSONObject();
            try {
                jsin.put("comment", mComment);
                jsin.put("selectedUID", this.fragment.poll.getUID());
            } catch (JSONException e) {
                e.printStackTrace();
                Analytics.trackThis(this.fragment.pollContext, e);
            }
            ProfilePicSessionManager profilePicSess = new ProfilePicSessionManager(this.fragment.pollContext);
            // The poll's PID selects the target. The local item's timestamp is the current epoch
            // time in milliseconds, as a string.
            new TallyPagerAdapter.AsyncPostComment(this.fragment.poll.getPID(), this.fragment.mAdapter, new CommentsListItem(profilePicSess.getProfilePicPath(), mComment, String.valueOf(System.currentTimeMillis()), TallyPagerAdapter.sess.getUsername(), TallyPagerAdapter.sess.getUID()), this.chatBubbleEditText, this.fragment.pollContext).execute(jsin);
            // Returning true consumes Enter so it never reaches the field; every other key returns
            // false and is handled normally.
            return true;
        }
        return false;
    }
}
