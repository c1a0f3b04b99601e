package net.quadedor.tally.utils;

import android.content.Context;

import java.io.IOException;

import net.quadedor.tally.login.LoginJSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls of the login screen.
 */
public class UserFunctions {
	private final Context context;

	public UserFunctions(Context context) {
		this.context = context;
	}

	/** Posts the credentials; the login's session cookie is stored through the parser. */
	public JSONObject loginUser(String email, String password) throws JSONException, IOException {
		JSONObject params = new JSONObject();
		params.put(LoginJSONParser.KEY_EMAIL, email);
		params.put("password", password);
		return new LoginJSONParser(context).getJSONFromUrl(true, TallyURL.LOGIN, params);
	}
}
