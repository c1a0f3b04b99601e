package net.quadedor.tally.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class Utils {
	/** Density-independent pixels to pixels on this screen. */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/** Height in pixels of the system status bar, 0 where it has none. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
