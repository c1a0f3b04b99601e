package net.quadedor.tally.explore;

import android.animation.Animator;

class TallyPagerAdapter$PollFragment$3 implements Animator.AnimatorListener {
    final TallyPagerAdapter.PollFragment fragment;

    TallyPagerAdapter$PollFragment$3(TallyPagerAdapter.PollFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Because Animator.cancel() also calls onAnimationEnd, these flags are set whether the
     * animation finishes or is cancelled.
     */
    public void onAnimationEnd(Animator animation) {
        this.fragment.actionBarAndBottomBarAreShowing = true;
        this.fragment.countsAreAtBottom = false;
    }

    public void onAnimationCancel(Animator animation) {
    }
}
