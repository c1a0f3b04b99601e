/*
 * Long-click listener that creates a new dialog from the fragment's delete builder, stores it on
 * the fragment and shows it.
 */
package net.quadedor.tally.explore;

import android.view.View;

class DeleteLongClickListener implements View.OnLongClickListener {
    final TallyPagerAdapter.PollFragment fragment;

    DeleteLongClickListener(TallyPagerAdapter.PollFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onLongClick(View view) {
        this.fragment.alertDialog = this.fragment.deleteBuilder.create();
        this.fragment.alertDialog.show();
        // Returning false does not consume the long click.
        return false;
    }
}
