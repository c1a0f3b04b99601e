/*
 * Sets up process-wide services once, before any activity runs. It configures push messaging over
 * GCM and starts it, then enables push and routes incoming pushes to IntentReceiver. Next it tags
 * this device with the session's group, UID and app version. Finally it starts the image loader
 * with a disc cache limited to 50 MiB and creates the Mixpanel instance. A failure while tagging
 * is reported and skipped, so image loader setup still runs.
 */
package net.quadedor.tally;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.util.HashSet;

import net.quadedor.tally.airship.IntentReceiver;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.SessionManager;

public class TallyApplication extends Application {
	private static final String TAG = "TallyApplication";
	@Override
	public void onCreate() {
		super.onCreate();
		
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        options.gcmSender = "YOUR_GCM_SENDER_ID";
        options.transport = "gcm";
        
        options.developmentAppKey = "YOUR_AIRSHIP_DEVELOPMENT_APP_KEY";
        options.developmentAppSecret = "YOUR_AIRSHIP_DEVELOPMENT_APP_SECRET";
        
        options.productionAppKey = "YOUR_AIRSHIP_PRODUCTION_APP_KEY";
        options.productionAppSecret = "YOUR_AIRSHIP_PRODUCTION_APP_SECRET";  
        
        // With inProduction true, the production key and secret are used rather than the
        // development pair.
        options.inProduction = true;
        // takeOff must come before any PushManager call below, which depends on the started
        // library.
        UAirship.takeOff(this, options);

        PushManager.enablePush();
     
        PushManager.shared().setIntentReceiver(IntentReceiver.class);
        PushManager.shared().getAPID();
        
        try {
        	 
        	 SessionManager sess = new SessionManager(getBaseContext());
        	 String group = sess.getGroup();
        	 String email = sess.getUID();
        	 
        	 // getPackageInfo can throw NameNotFoundException; the catch then leaves the device's
        	 // tags unchanged.
        	 PackageInfo pInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
        	 String appVersion = pInfo.versionName;
        	 
        	 // Being a set, it holds a value only once; if the group equals the UID, that makes
        	 // one tag, not two.
        	 HashSet<String> tags = new HashSet<String>();
        	 
        	 HashSet<String> emptySet = new HashSet<String>();
        	 
        	
        	 tags.add(group);
        	 tags.add(email);
        	 tags.add(appVersion);
        	 
        	 // Clear the existing tags before applying the current ones
        	 PushManager.shared().setTags(emptySet);
        	 PushManager.shared().setTags(tags);
        	
		} catch (Exception e) {
			
			// The exception is reported through the base context because this runs outside any
			// activity.
			Analytics.trackThis(this.getBaseContext(), e);

			e.printStackTrace();
	
		}
        

		
		
		
		File cacheDir = StorageUtils.getCacheDirectory(getBaseContext());
		// Disc caching becomes the default for every display call that passes no options of its
		// own.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
		.defaultDisplayImageOptions(defaultOptions)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheSize(50 * 1024 * 1024)
		.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		// Must run before any ImageLoader use; Application.onCreate runs before the app's
		// activities are created.
		ImageLoader.getInstance().init(config);
		
		MixpanelAPI.getInstance(this.getBaseContext(), "YOUR_MIXPANEL_TOKEN");
		
	}
}
