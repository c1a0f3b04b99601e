/*
 * Both verbs go through request, which opens one connection, sends the stored cookies, and writes
 * a body only for POST. It then reads the whole reply as a single JSON object.
 */
package net.quadedor.tally.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

import net.quadedor.tally.models.MyCookieStore;

import org.json.JSONObject;

/**
 * JSON over HTTP with the session cookies stored at login. The reply gets the HTTP status under
 * "responseCode"; any failure, a non-JSON reply included, is tracked and gives null.
 */
public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	private final Context context;

	public NetworkUtils(Context context) {
		this.context = context;
	}

	public JSONObject post(String urlPath, JSONObject body) {
		return request("POST", urlPath, body);
	}

	public JSONObject get(String urlPath) {
		return request("GET", urlPath, null);
	}

	private JSONObject request(String method, String urlPath, JSONObject body) {
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(urlPath).openConnection();
			urlConn.setRequestMethod(method);
			urlConn.setUseCaches(false);
			// false keeps the stored cookies; a store made with true would clear them first.
			MyCookieStore cookieStore = new MyCookieStore(context, false);
			// Every stored cookie goes out whatever the address, and version 0 cookies print as
			// name=value.
			urlConn.setRequestProperty("Cookie", TextUtils.join(",", cookieStore.get(new URI(urlPath))));
			if (body != null) {
				urlConn.setDoOutput(true);
				urlConn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = urlConn.getOutputStream();
				out.write(body.toString().getBytes(Charset.forName("UTF-8")));
				out.close();
			}
			// An HTTP error status makes getInputStream throw, so such replies end as null too. An
			// empty body makes the Scanner throw, with the same result.
			JSONObject reply = new JSONObject(getResponseText(new BufferedInputStream(urlConn.getInputStream())));
			reply.put("responseCode", urlConn.getResponseCode());
			return reply;
		} catch (Exception e) {
			Log.d(TAG, method + " " + urlPath + " failed: " + e);
			Analytics.trackThis(context, e);
			return null;
		} finally {
			// Disconnect runs on success and failure alike, after the reply has been read.
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	/** Reads the whole stream as one string. */
	public static String getResponseText(InputStream inStream) {
		// \\A matches only at the start of input, so the single token is the whole stream.
		return new Scanner(inStream, "UTF-8").useDelimiter("\\A").next();
	}
}
