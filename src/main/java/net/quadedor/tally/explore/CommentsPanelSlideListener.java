/*
 * Reacts to the comments sliding panel. Expanding it logs an analytics event, hides the top action
 * bar and sets a flag. Collapsing it closes the soft keyboard and, only if that flag is set, shows
 * the bars again and clears the flag.
 */
package net.quadedor.tally.explore;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;

class CommentsPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    final TallyPagerAdapter.PollFragment fragment;

    CommentsPanelSlideListener(TallyPagerAdapter.PollFragment fragment) {
        this.fragment = fragment;
    }

    public void onPanelSlide(View panel, float slideOffset) {
    }

    public void onPanelExpanded(View panel) {
        MixpanelAPI.getInstance(this.fragment.pollContext, "YOUR_MIXPANEL_TOKEN").track("Extended Comments", new JSONObject());
        this.fragment.hideTopActionBar();
        // Marks that the next collapse follows an expansion, so only that collapse restores the
        // bars.
        this.fragment.isCollapsingFromExpanded = true;
    }

    public void onPanelCollapsed(View panel) {
        InputMethodManager imm = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view holds focus, because its window token is needed.
        View view = this.fragment.getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (this.fragment.isCollapsingFromExpanded) {
            this.fragment.showBoth();
            this.fragment.isCollapsingFromExpanded = false;
        }
    }

    public void onPanelAnchored(View panel) {
    }

    public void onPanelHidden(View panel) {
    }
}
