/*
 * Gives the whole app one shared set of objects, rebuilt each time initialize is called with an
 * activity. The constructor makes the hardware helpers, preferences and view manager at once, and
 * copies the stored sensitivity into the static field that the microphone thread reads. The two
 * social managers and the seven screen controllers are made only when their getters are first
 * called, and are then reused until the next initialize. Callers reach everything through
 * getInstance, which returns null until initialize has run.
 */
package com.solritia;

import android.app.Activity;

import com.velvitec.framework.mvc.BriskViewManager;
import com.solritia.brostache.R;
import com.solritia.controllers.VoiceRecognitionController;
import com.solritia.hardware.AudioManager;
import com.solritia.hardware.ConnectionManager;
import com.solritia.hardware.ScreenPowerManager;
import com.solritia.preferences.Preferences;
import com.solritia.social.FacebookManager;
import com.solritia.social.TwitterManager;
import com.solritia.view.HelpController;
import com.solritia.view.RedeemController;
import com.solritia.view.SensivityCalibrationViewController;
import com.solritia.view.ShareViewController;
import com.solritia.view.StacheController;
import com.solritia.view.StachesUnlockedViewController;
import com.solritia.view.YeahDawgController;

/**
 * Holds the app's shared objects for the activity that started it. Controllers are built on first
 * use, since some of them reach the Container while they are being constructed.
 */
public class Container {
	/**
	 * These three values go to the Facebook and Twitter managers when those are first made;
	 * SharingTest expects the stored Facebook access token to begin with the app id and a colon.
	 */
	private static final String FACEBOOK_APP_ID = "BROSTACHE_FACEBOOK_APP_ID";
	private static final String TWITTER_CONSUMER_KEY = "BROSTACHE_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "BROSTACHE_TWITTER_CONSUMER_SECRET";

	/**
	 * Replaced on every initialize, so an object fetched earlier may belong to a Container that
	 * getInstance no longer returns.
	 */
	private static Container instance;

	private final Activity activity;
	private final BriskViewManager viewManager;
	private final Preferences preferences;
	private final ConnectionManager connectionManager;
	private final ScreenPowerManager powerManager;
	private final VoiceRecognitionController voiceRecognitionController;
	private final AudioManager audioManager;
	/**
	 * Not final because they are made on first request; they stay null until their getter runs.
	 */
	private FacebookManager facebookManager;
	private TwitterManager twitterManager;

	/**
	 * Each controller is built from the same activity and shared view manager, plus its own layout
	 * resource.
	 */
	private StacheController stacheController;
	private RedeemController redeemController;
	private HelpController helpController;
	private YeahDawgController yeahDawgController;
	private ShareViewController shareViewController;
	private SensivityCalibrationViewController sensivityCalibrationViewController;
	private StachesUnlockedViewController stachesUnlockedViewController;

	private Container(Activity activity) {
		this.activity = activity;
		viewManager = new BriskViewManager(activity);
		preferences = new Preferences(activity);
		connectionManager = new ConnectionManager(activity);
		powerManager = new ScreenPowerManager(activity);
		voiceRecognitionController = new VoiceRecognitionController();
		// The sensitivity is static on VoiceRecognitionController, not per instance, so each new
		// Container overwrites it with the stored preference before any recording starts.
		VoiceRecognitionController.sensivity = preferences.getSensitivity();
		audioManager = new AudioManager();
	}

	/**
	 * Starts a new Container for the activity; the previous one, if any, is dropped, and its
	 * Facebook manager stops hearing logins.
	 */
	public static void initialize(Activity activity) {
		// Reads the field rather than the getter, so a Facebook manager is never created just to
		// release its listener.
		if (instance != null && instance.facebookManager != null) {
			instance.facebookManager.releaseSessionListener();
		}
		// From here on, every manager and controller is made afresh for the new activity, because
		// the new Container starts with all lazy fields null.
		instance = new Container(activity);
	}

	public static Container getInstance() {
		return instance;
	}

	public BriskViewManager getViewManager() {
		return viewManager;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	/**
	 * Despite its name, this getter returns the ConnectionManager made in the constructor.
	 */
	public ConnectionManager getConnectionController() {
		return connectionManager;
	}

	public ScreenPowerManager getPowerManager() {
		return powerManager;
	}

	public VoiceRecognitionController getVoiceRecognitionController() {
		return voiceRecognitionController;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public FacebookManager getFacebookManager() {
		// Made on the first call and the same object is returned afterwards; with the app id above
		// it is the manager whose listener initialize releases.
		if (facebookManager == null) {
			facebookManager = new FacebookManager(activity, FACEBOOK_APP_ID);
		}
		return facebookManager;
	}

	public TwitterManager getTwitterManager() {
		if (twitterManager == null) {
			twitterManager = new TwitterManager(activity, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		}
		return twitterManager;
	}

	public StacheController getStacheController() {
		if (stacheController == null) {
			// The same lazy pattern repeats in each getter below: check the field, build it once
			// with its layout, and return it.
			stacheController = new StacheController(activity, R.layout.choose_stache, viewManager);
		}
		return stacheController;
	}

	public RedeemController getRedeemController() {
		if (redeemController == null) {
			redeemController = new RedeemController(activity, R.layout.redeem, viewManager);
		}
		return redeemController;
	}

	public HelpController getHelpController() {
		if (helpController == null) {
			helpController = new HelpController(activity, R.layout.help, viewManager);
		}
		return helpController;
	}

	public YeahDawgController getYeahDawgController() {
		if (yeahDawgController == null) {
			yeahDawgController = new YeahDawgController(activity, R.layout.yeah_dawg, viewManager);
		}
		return yeahDawgController;
	}

	public ShareViewController getShareViewController() {
		if (shareViewController == null) {
			shareViewController = new ShareViewController(activity, R.layout.share, viewManager);
		}
		return shareViewController;
	}

	public SensivityCalibrationViewController getSensivityCalibrationViewController() {
		if (sensivityCalibrationViewController == null) {
			sensivityCalibrationViewController = new SensivityCalibrationViewController(activity,
					R.layout.sensivity_calibration, viewManager);
		}
		return sensivityCalibrationViewController;
	}

	public StachesUnlockedViewController getStachesUnlockedViewController() {
		if (stachesUnlockedViewController == null) {
			stachesUnlockedViewController = new StachesUnlockedViewController(activity, R.layout.staches_unlocked,
					viewManager);
		}
		return stachesUnlockedViewController;
	}
}
