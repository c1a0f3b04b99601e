package net.quadedor.tally.utils;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An activity that shows pictures through the app's image loader.
 */
public abstract class BaseUILActivity extends SherlockActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
