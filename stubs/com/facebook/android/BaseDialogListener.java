// Stand-in for the Facebook service's dialog listener base (see Facebook.java): errors and a
// cancel are logged, and subclasses handle completion.
package com.facebook.android;

import android.util.Log;

public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "dialog failed", e);
	}

	public void onError(DialogError e) {
		Log.e("Facebook", "dialog failed", e);
	}

	public void onCancel() {
	}
}
