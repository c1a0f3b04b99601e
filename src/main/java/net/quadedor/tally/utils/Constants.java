package net.quadedor.tally.utils;

import android.util.Base64;

/**
 * Keys of the outside services.
 */
public class Constants {
	public static final String URBAN_AIRSHIP_PRODUCTION_APP_KEY = "YOUR_AIRSHIP_PRODUCTION_APP_KEY";
	public static final String URBAN_AIRSHIP_PRODUCTION_MASTER_SECRET = "YOUR_AIRSHIP_PRODUCTION_MASTER_SECRET";
	/** Basic authorization of the push API: the app key and master secret, base64, on one line. */
	public static final String URBAN_AIRSHIP_AUTH_STRING_BASE64_TRIM_PROD = Base64.encodeToString(
			(URBAN_AIRSHIP_PRODUCTION_APP_KEY + ":" + URBAN_AIRSHIP_PRODUCTION_MASTER_SECRET).getBytes(),
			Base64.NO_WRAP).trim();
}
