package net.quadedor.tally.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session cookies, kept in preferences so that they outlive the process. All the app's hosts
 * are one backend, so every cookie is handed to every address of it. A store made for a login
 * (isLogin true) starts empty: the new login's cookies replace the old session.
 */
public class MyCookieStore implements CookieStore {
	private static final String PREF_NAME = "TallyCookies";
	private final SharedPreferences pref;

	public MyCookieStore(Context context, boolean isLogin) {
		this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (isLogin) {
			removeAll();
		}
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		if (cookie.hasExpired()) {
			pref.edit().remove(cookie.getName()).commit();
		} else {
			pref.edit().putString(cookie.getName(), cookie.getValue()).commit();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return getCookies();
	}

	@Override
	public List<HttpCookie> getCookies() {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		for (String name : pref.getAll().keySet()) {
			HttpCookie cookie = new HttpCookie(name, pref.getString(name, ""));
			cookie.setPath("/");
			cookie.setVersion(0);
			cookies.add(cookie);
		}
		return cookies;
	}

	@Override
	public List<URI> getURIs() {
		return Collections.emptyList();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		boolean had = pref.contains(cookie.getName());
		pref.edit().remove(cookie.getName()).commit();
		return had;
	}

	@Override
	public boolean removeAll() {
		boolean had = !pref.getAll().isEmpty();
		pref.edit().clear().commit();
		return had;
	}
}
