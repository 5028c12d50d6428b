/*
 * Wraps a Twitter client so one Activity can log in and post a tweet typed into a dialog, and
 * reports outcomes to an optional TwitterManagerListener. The constructor restores any saved
 * session, and a successful authorize saves the session again. All three post overloads end in the
 * one that builds the dialog.
 */
package com.solritia.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solritia.brostache.R;
import com.sugree.twitter.DialogError;
import com.sugree.twitter.SessionStore;
import com.sugree.twitter.Twitter;
import com.sugree.twitter.TwitterError;

public class TwitterManager {
	
	private TwitterManagerListener twitterManagerListener;
    private Twitter mTwitter;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds the
     * manager; authorize hands it to the client.
     */
    private Handler mHandler;
	private Activity context;

	public TwitterManager(Activity context, String CONSUMER_KEY, String CONSUMER_SECRET) {
		super();
		this.context = context;
        // initialize twitter and the handler
        mHandler = new Handler();
        mTwitter = new Twitter(R.drawable.icon, CONSUMER_KEY, CONSUMER_SECRET);
        // restore session if one exists
        SessionStore.restore(mTwitter, context);
	}

	public boolean isAuthorized() {
    	return mTwitter.isSessionValid();
    }
	
    public void authorize() {
        mTwitter.authorize(context, mHandler, new Twitter.DialogListener() {
			public void onTwitterError(TwitterError e) {
				notifyListenerAuthorizationFailed();
			}
			
			public void onError(final DialogError e) {
				notifyListenerAuthorizationFailed();
			}
			
			public void onComplete(final Bundle values) {
				SessionStore.save(mTwitter, context);
				notifyListenerAuthorizationComplete();
			}
			
			// Cancelling login calls no listener method, so the listener gets neither success nor
			// failure.
			public void onCancel() {
			}
		});
    }

    public void post() {
    	// Both shorter overloads pass empty strings, so the tweet is exactly what the user types.
    	post("");
    }

    public void post(final String additionalParams) {
    	post(additionalParams, "");
    }
    
    /**
     * placeholder prefills the editable text, while additionalParams is added unseen after
     * whatever the user leaves. For example, the typed text "hi" with additionalParams " #x" sends
     * "hi #x".
     */
    public void post(final String additionalParams, String placeholder) {
    	LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the AlertDialog hosts the view through setView.
        final View twitBody = inflater.inflate(R.layout.twitter_post_form, null);
        final EditText twitMessage = (EditText) twitBody.findViewById(R.id.twit_message);
        twitMessage.setText(placeholder);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.twitter_post_form_title)
               .setView(twitBody)
               .setCancelable(true)
               .setNeutralButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // The text and the suffix are joined with no separator. The dialog then
                	   // closes, and onPostComplete fires within the same click.
                	   mTwitter.sendTweet(twitMessage.getText().toString() + additionalParams);
                	   dialog.dismiss();
                	   notifyListenerPostComplete();
                   }
               })
               .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog and calls no listener method, just as a
                        // back-press dismissal does with setCancelable(true).
                        dialog.dismiss();
                   }
               });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    public TwitterManagerListener getTwitterManagerListener() {
		return twitterManagerListener;
	}

	public void setTwitterManagerListener(TwitterManagerListener twitterManagerListener) {
		this.twitterManagerListener = twitterManagerListener;
	}

    /**
     * Each notify helper does nothing while no listener is set.
     */
    private void notifyListenerAuthorizationComplete() {
		if (twitterManagerListener != null) {
			twitterManagerListener.onAuthorizationComplete();
		}
	}
    
    private void notifyListenerAuthorizationFailed() {
		if (twitterManagerListener != null) {
			twitterManagerListener.onAuthorizationFailed();
		}
	}
    
    private void notifyListenerPostComplete() {
		if (twitterManagerListener != null) {
			twitterManagerListener.onPostComplete();
		}
	}
    
}
