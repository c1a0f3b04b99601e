/*
 * Countdown that ignores ticks and, once millisInFuture has elapsed, hides the activity's support
 * action bar and the fragment's sliding panel.
 */
package net.quadedor.tally.explore;

import android.os.CountDownTimer;

class HideBarsTimer extends CountDownTimer {
    private final MainActivity parent;
    final TallyPagerAdapter.PollFragment fragment;

    HideBarsTimer(TallyPagerAdapter.PollFragment fragment, long millisInFuture, long countDownInterval, MainActivity mainActivity) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.parent = mainActivity;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        this.parent.getSupportActionBar().hide();
        this.fragment.slider.hidePanel();
    }
}
