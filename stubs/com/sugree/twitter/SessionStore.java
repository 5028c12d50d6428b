// Stand-in for the Twitter service's session store (see Twitter.java): keeps the access token in
// SharedPreferences.
package com.sugree.twitter;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static final String KEY = "twitter-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Twitter session, Context context) {
		return preferences(context).edit().putString(TOKEN, session.getAccessToken()).commit();
	}

	public static boolean restore(Twitter session, Context context) {
		session.setAccessToken(preferences(context).getString(TOKEN, null));
		return session.isSessionValid();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
