/*
 * Animation listener for the show-both animation: when it ends, the fragment records that both
 * bars are showing and that the counts are no longer at the bottom; the toggle flag is untouched.
 */
package net.quadedor.tally.explore;

import android.animation.Animator;

class CountsUpAfterShowBothListener implements Animator.AnimatorListener {
    final TallyPagerAdapter.PollFragment fragment;

    CountsUpAfterShowBothListener(TallyPagerAdapter.PollFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        this.fragment.actionBarAndBottomBarAreShowing = true;
        this.fragment.countsAreAtBottom = false;
    }

    public void onAnimationCancel(Animator animation) {
    }
}
