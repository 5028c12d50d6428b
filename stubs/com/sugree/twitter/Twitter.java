// Stand-in for the Twitter sign-in and posting service, which can't be had here: authorize makes
// the session valid and reports through the given handler, and sendTweet logs what would be posted.
package com.sugree.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class Twitter {
	private static final String TAG = "Twitter";

	private final String consumerKey;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onTwitterError(TwitterError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Twitter(int icon, String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void authorize(Activity activity, Handler handler, final DialogListener listener) {
		accessToken = consumerKey + ":" + System.currentTimeMillis();
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void sendTweet(String message) {
		Log.i(TAG, "tweet " + message);
	}
}
