/*
 * Sends a JSON object as a POST body and parses the JSON reply, adding the password from the sent
 * object to it. With isLogin set it first installs a process-wide cookie manager backed by
 * MyCookieStore, so cookies from this and later URL connections are kept. Every exception is
 * logged and reported instead of thrown, and the method then returns whatever reply it had parsed
 * so far, often null.
 */
package net.quadedor.tally.login;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.quadedor.tally.models.MyCookieStore;
import net.quadedor.tally.utils.Analytics;
import net.quadedor.tally.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJSONParser {
	public static final String PREF_NAME = "TallySharedPreferences";
	static InputStream inputStream = null;
	static String jsonString = "";
	static JSONObject jsonObj = null;
	public static final String KEY_UID = "UID";
	public static final String KEY_USERNAME = "uname";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_F_NAME = "fname";
	public static final String KEY_L_NAME = "lname";
	public static final String KEY_SESSION = "session";
	public static final String IS_LOGIN = "IsLoggedIn";
	static final String COOKIES_HEADER = "Set-Cookie";
	private static final String TAG = "LoginJSONParser";
	private Context context;

	public LoginJSONParser(Context c) {
		this.context = c;
	}

	/**
	 * Hands every check to the platform default verifier, so it accepts exactly the hostnames the
	 * default accepts.
	 */
	public class NullHostNameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	}

	/**
	 * Method accepts JSONObject and URL, uses HttpURLConnection connection to
	 * create a POST request and returns a JSONObject.
	 * 
	 * @param isLogin
	 *            whether the cookies of this call are stored
	 * @param url
	 * @param params
	 * @return JSONObject
	 * @throws IOException
	 */
	public JSONObject getJSONFromUrl(boolean isLogin, String url,
			JSONObject params) throws IOException {
		JSONObject jObject;
		HttpURLConnection urlConn = null;
		JSONObject json = null;
		context.getAssets();

		// Checks for status inputed by user
		if (isLogin) {
			// CookieHandler.setDefault is global: from here on every HttpURLConnection in the
			// process uses this store, not just this request.
			final MyCookieStore mcs = new MyCookieStore(context, true);
			CookieManager cookieManager = new CookieManager(mcs,
					CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(cookieManager);
		}
		try {
			// Parses the string form of params into a separate object. The body and the password
			// read further down both come from this copy.
			jObject = new JSONObject(params.toString());

			URL urlPath = new URL(url);
			// The system property turns off HTTP keep-alive for all later connections in the
			// process, not only this one.
			System.setProperty("http.keepAlive", "false");
			urlConn = (HttpURLConnection) urlPath.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "application/json");
			// The length counts UTF-8 bytes, not characters: {"a":"é"} is 9 characters but 10
			// bytes.
			urlConn.setRequestProperty("Content-Length", ""
					+ jObject.toString().getBytes(Charset.forName("UTF-8")).length);
			urlConn.connect();

			BufferedOutputStream printout = new BufferedOutputStream(
					urlConn.getOutputStream());
			printout.write(jObject.toString().getBytes(Charset.forName("UTF-8")));
			printout.flush();
			printout.close();

			// getInputStream throws IOException when the status is 400 or above. That exception is
			// caught, and the method returns null.
			BufferedInputStream input = new BufferedInputStream(
					urlConn.getInputStream());
			json = new JSONObject(NetworkUtils.getResponseText(input));
			Log.d(TAG, "" + json.toString());

			//Change the json response to add the password in it
			json.put("password", jObject.get("password"));

			urlConn.getResponseCode();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		} catch (IOException e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		} catch (JSONException e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		} catch (Exception e) {
			e.printStackTrace();
			Analytics.trackThis(context, e);
		} finally {
			// The connection is closed on success and on every caught exception.
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return json;

	}

}
