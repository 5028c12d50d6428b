/*
 * Runs the share screen, which posts a fixed promotional message to Facebook or Twitter through
 * managers obtained from the Container. Tapping either button first unlocks the staches in
 * preferences. With a connection, it then either posts directly or starts authorization; in the
 * second case the listener built in initializeController posts once authorization completes. After
 * the first successful post, the listener opens the unlocked screen. viewWillAppear hands the
 * listeners to the managers and refreshes the unlocked image, title and text.
 */
package com.solritia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.Container;
import com.solritia.brostache.R;
import com.solritia.social.FacebookManager;
import com.solritia.social.FacebookManagerListener;
import com.solritia.social.TwitterManager;
import com.solritia.social.TwitterManagerListener;
import com.solritia.utils.FileUtils;

public class ShareViewController extends ViewController {
	
	private ActionButton facebookButton;
	private ActionButton twitterButton;
	private WebView bodyText;
	private FacebookManager facebookManager;
	private FacebookManagerListener facebookManagerListener;
	private TwitterManager twitterManager;
	private TwitterManagerListener twitterManagerListener;
	/**
	 * Created in initializeController, so its queued tasks run on the looper of the thread that
	 * ran that method.
	 */
	private Handler handler;

	public ShareViewController(Activity activity, int layoutID, BriskViewManager viewManager) {
		super(activity, layoutID, viewManager);
	}

	@Override
	public void initializeController() {
		this.getView().setTag("SHARE VIEW");
		
		this.handler = new Handler();
		
		this.facebookManager = Container.getInstance().getFacebookManager();
		this.twitterManager = Container.getInstance().getTwitterManager();
		
		this.facebookManagerListener = new FacebookManagerListener() {
			
			@Override
			public void onPostFailed() {
			}
			
			@Override
			public void onPostComplete() {
				// The preference flag means the unlocked screen opens only after the first
				// successful post from either network; later posts stay on this view.
				if(!Container.getInstance().getPreferences().isStachesUnlockScreenShown()) {
					Container.getInstance().getPreferences().setStachesUnlockScreenShown();
					Container.getInstance().getStachesUnlockedViewController().setActivityContentView();
				}
			}
			
			@Override
			public void onAuthorizationFailed() {
				
			}
			
			@Override
			public void onAuthorizationComplete() {
				// Authorization and posting are split. When the button finds no authorization it
				// only calls authorize, and the post is sent here once that succeeds, with the
				// same parameters the button uses when already authorized.
				Bundle params = new Bundle();
				params.putString("message", getActivity().getResources().getString(R.string.facebook_placeholder_text));
				params.putString("name", "Get Example Brostache");
				params.putString("link", "http://social.insurer.example/brostache/app.php?ref=nf");
				facebookManager.post(params);
			}
		};
		
		this.twitterManagerListener = new TwitterManagerListener() {
			
			@Override
			public void onPostFailed() {
			}
			
			@Override
			public void onPostComplete() {
				if(!Container.getInstance().getPreferences().isStachesUnlockScreenShown()) {
					Container.getInstance().getPreferences().setStachesUnlockScreenShown();
					Container.getInstance().getStachesUnlockedViewController().setActivityContentView();
				}
			}
			
			@Override
			public void onAuthorizationFailed() {
			}
			
			@Override
			public void onAuthorizationComplete() {
				// The Twitter post is queued through the handler rather than sent directly, unlike
				// the Facebook post.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						twitterManager.post(" #brostache http://bit.ly/jTU1Ah", getActivity().getResources().getString(R.string.facebook_placeholder_text));
					}
				});
			}
		};
		
		this.facebookButton = (ActionButton) this.getView().findViewById(R.id.facebook_button);
		this.facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Unlocking happens on the tap itself, before the connection check, so it takes
				// effect even when nothing is posted.
				if(!Container.getInstance().getPreferences().isUnlocked()) {
					Container.getInstance().getPreferences().unlockStaches();
					updateViewToCurrentState();
				}
				
				if(Container.getInstance().getConnectionController().isConnectionAvailable()) {
				
					if(!facebookManager.isAuthorized()) {
						facebookManager.authorize();
					} else {
						Bundle params = new Bundle();
						params.putString("message", getActivity().getResources().getString(R.string.facebook_placeholder_text));
						params.putString("name", "Get Example Brostache");
						params.putString("link", "http://social.insurer.example/brostache/app.php?ref=nf");
						facebookManager.post(params);
					}
				} else {
					// Without a connection nothing is posted; a dismissible warning dialog is
					// shown instead.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning).setMessage(R.string.no_connection).setCancelable(true).setNeutralButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		
		this.twitterButton = (ActionButton) this.getView().findViewById(R.id.twitter_button);
		this.twitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same flow as the Facebook button: unlock, check the connection, then authorize
				// or post.
				if(!Container.getInstance().getPreferences().isUnlocked()) {
					Container.getInstance().getPreferences().unlockStaches();
					updateViewToCurrentState();
				}
				
				if(Container.getInstance().getConnectionController().isConnectionAvailable()) {
					if(!twitterManager.isAuthorized()) {
						twitterManager.authorize();
					} else {
						twitterManager.post(" #brostache http://bit.ly/jTU1Ah", getActivity().getResources().getString(R.string.facebook_placeholder_text));					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning).setMessage(R.string.no_connection).setCancelable(true).setNeutralButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		
		this.bodyText = (WebView) this.getView().findViewById(R.id.body_text);
		// A zero color makes the WebView transparent, so the layout's background shows through.
		bodyText.setBackgroundColor(0);
		
		// Picks the starting body text by unlock state. updateViewToCurrentState may replace it
		// with the unlocked text when the view appears.
		if(!Container.getInstance().getPreferences().isUnlocked()) {
			String moreText = FileUtils.getFileFromAssets(this.getActivity(), "htmls/choose_locked_stache.html");
			this.bodyText.loadData(moreText, "text/html", "utf-8");
		} else {
			String moreText = FileUtils.getFileFromAssets(this.getActivity(), "htmls/share_unlocked_text.html");
			this.bodyText.loadData(moreText, "text/html", "utf-8");
		}

		
		updateLabelsFonts();
	}

	/**
	 * Pops this view from the view manager's stack.
	 */
	public void menuPressed(View view) {
		this.getViewManager().popView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void viewWillDisappear(View theView) {
		super.viewWillDisappear(theView);
	}

	@Override
	public void viewWillAppear(View theView) {
		super.viewWillAppear(theView);
		
		// Runs on every appearance, so an unlock made on another screen, such as redeem, shows
		// here.
		updateViewToCurrentState();
		
		// Set on each appearance because the managers come from the Container; this points their
		// callbacks at this controller whenever it is shown.
		this.facebookManager.setFacebookManagerListener(this.facebookManagerListener);
		this.twitterManager.setTwitterManagerListener(this.twitterManagerListener);
	}

	@Override
	public boolean shouldAutomaticalyRotateToCurrentOrientation() {
		// Unlike the redeem screen, this screen allows automatic rotation.
		return true;
	}
	
	private void updateLabelsFonts() {
		Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Chalet_NewYorkNineteenSeventy.ttf");
		TextView titleTex = (TextView) getView().findViewById(R.id.title_text);
		titleTex.setTypeface(customFont);
		
	}
	
	private void updateViewToCurrentState() {
		// Acts only when unlocked; it never switches the view back to the locked image or text.
		if(Container.getInstance().getPreferences().isUnlocked()) {
			ImageView staches = (ImageView) getView().findViewById(R.id.staches_image);
			staches.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.brostache_share_unlocked));
			TextView titleText = (TextView) getView().findViewById(R.id.title_text);
			titleText.setText(R.string.share_title_unlocked);
			String moreText = FileUtils.getFileFromAssets(this.getActivity(), "htmls/share_unlocked_text.html");
			this.bodyText.loadData(moreText, "text/html", "utf-8");
			this.bodyText.reload();
		}
		
	}
}
