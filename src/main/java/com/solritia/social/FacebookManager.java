/*
 * Wraps a Facebook SDK object so one Activity can log in and open the feed dialog, and reports
 * results to an optional FacebookManagerListener. Login runs as a chain. authorize opens the login
 * dialog, and LoginDialogListener turns its outcome into a SessionEvents broadcast.
 * SessionListener receives that broadcast, saves or clears the stored session, and notifies the
 * listener. The constructor restores any stored session, so isAuthorized can be true before
 * authorize is ever called. authorizeCallback only passes an activity result through to the SDK.
 */
package com.solritia.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.BaseDialogListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

public class FacebookManager {

	private SessionListener mSessionListener;
	private Activity context;
	private Facebook mFacebook;
    /**
     * Null until it is set; each notify helper checks for null, so outcomes are dropped while no
     * listener is set.
     */
    private FacebookManagerListener facebookManagerListener;

    public FacebookManager(Activity context, String appId) {
		super();
		this.context = context;

        // initialize session listener to handle authorization
    	mSessionListener = new SessionListener();

		// create the Facebook Object to use various Facebook methods
        mFacebook = new Facebook(appId);

        // restore session if one exists
        SessionStore.restore(mFacebook, context);
        // SessionEvents holds listeners statically, so every instance is told of every login and
        // logout until releaseSessionListener is called.
        SessionEvents.addAuthListener(mSessionListener);
    	SessionEvents.addLogoutListener(mSessionListener);
	}
    
    /**
     * Stops this manager from hearing logins and logouts, for when it is replaced.
     */
    public void releaseSessionListener() {
    	// Removes the same mSessionListener object that the constructor added, so the removal
    	// matches that registration.
    	SessionEvents.removeAuthListener(mSessionListener);
    	SessionEvents.removeLogoutListener(mSessionListener);
    }

    public FacebookManagerListener getFacebookManagerListener() {
		return facebookManagerListener;
	}

	public void setFacebookManagerListener(FacebookManagerListener facebookManagerListener) {
		this.facebookManagerListener = facebookManagerListener;
	}

    public boolean isAuthorized() {
    	return mFacebook.isSessionValid();
    }

    public void authorize() {
        // The empty array requests no extra permissions. The outcome reaches LoginDialogListener,
        // not the caller.
        mFacebook.authorize(context, new String[] {}, new LoginDialogListener());
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    	mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void post(Bundle parameters) {
    	// Completion of the feed dialog maps to onPostComplete, and both SDK errors and dialog
    	// errors map to onPostFailed.
    	mFacebook.dialog(context, "feed", parameters, new BaseDialogListener() {

            public void onComplete(Bundle values) {
            	notifyListenerPostComplete();
            }

			@Override
			public void onFacebookError(FacebookError e) {
				notifyListenerPostFailed();
			}

			@Override
			public void onError(DialogError e) {
				notifyListenerPostFailed();
			}
        });
    }

    public void post() {
    	// Opens the feed dialog with an empty parameter Bundle.
    	post(new Bundle());
    }
    
    private void notifyListenerAuthorizationComplete() {
		if (facebookManagerListener != null) {
			facebookManagerListener.onAuthorizationComplete();
		}
	}
	
	private void notifyListenerAuthorizationFailed() {
		if (facebookManagerListener != null) {
			facebookManagerListener.onAuthorizationFailed();
		}
	}
	
	private void notifyListenerPostComplete() {
		if (facebookManagerListener != null) {
			facebookManagerListener.onPostComplete();
		}
	}
	
	private void notifyListenerPostFailed() {
		if (facebookManagerListener != null) {
			facebookManagerListener.onPostFailed();
		}
	}

	/**
	 * Notifies no listener itself and only broadcasts through SessionEvents, so every registered
	 * SessionListener reacts, including those of other FacebookManager instances. A cancel is
	 * broadcast as a login error with a fixed message, so the listener sees it as
	 * onAuthorizationFailed.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {

        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

		public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

		public void onError(DialogError error) {
        	SessionEvents.onLoginError(error.getMessage());
        }

		public void onCancel() {
        	SessionEvents.onLoginError("Action Canceled");
        }

    }

    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
			// The session is saved before the listener is notified, so the listener sees stored
			// data, and a manager built from then on restores the session.
			SessionStore.save(mFacebook, context);
			notifyListenerAuthorizationComplete();
        }

        public void onAuthFail(String error) {
        	notifyListenerAuthorizationFailed();
        }

        public void onLogoutBegin() {
        }

        /**
         * Clears the stored session so that a manager built later does not restore a logged-out
         * session.
         */
        public void onLogoutFinish() {
        	SessionStore.clear(context);
        }

    }

}
