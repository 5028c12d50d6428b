// Stand-in for the Facebook service's session store (see Facebook.java): keeps the access token in
// SharedPreferences.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	/**
	 * Saves only the token; the SDK sample also saves the expiry time.
	 */
	public static boolean save(Facebook session, Context context) {
		return preferences(context).edit().putString(TOKEN, session.getAccessToken()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		session.setAccessToken(preferences(context).getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		preferences(context).edit().clear().commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
