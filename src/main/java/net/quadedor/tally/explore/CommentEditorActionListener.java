/*
 * Editor-action listener for a poll fragment's comment field that handles no editor actions
 * itself.
 */
package net.quadedor.tally.explore;

import android.view.KeyEvent;
import android.widget.TextView;

class CommentEditorActionListener implements TextView.OnEditorActionListener {
    final TallyPagerAdapter.PollFragment fragment;

    CommentEditorActionListener(TallyPagerAdapter.PollFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning false leaves every action unconsumed, so default handling applies.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return false;
    }
}
