/*
 * Animation listener whose end callback completes a toggle toward showing. It clears the
 * fragment's toggle-in-progress flag and records that both bars are visible; other callbacks are
 * empty.
 */
package net.quadedor.tally.explore;

import android.animation.Animator;

class CountsUpAfterToggleListener implements Animator.AnimatorListener {
    final TallyPagerAdapter.PollFragment fragment;

    CountsUpAfterToggleListener(TallyPagerAdapter.PollFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        this.fragment.isProcessingToggle = false;
        this.fragment.actionBarAndBottomBarAreShowing = true;
    }

    public void onAnimationCancel(Animator animation) {
    }
}
