/*
 * Keeps the screen on at full brightness by holding a screen wake lock. requestActiveScreen
 * releases any lock it already holds before taking a new one, so repeated calls leave one lock
 * held. Failures are logged rather than thrown.
 */
package com.solritia.hardware;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class ScreenPowerManager {
	private Context context;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	public ScreenPowerManager(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void requestActiveScreen() {

		releaseActiveScreen();

		try {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ScreenPowerManager");
			wakeLock.acquire();
		} catch (Exception ex) {
			Log.e("", "CAUGHT EXCEPTION: " + ex);
		}

	}

	public void releaseActiveScreen() {
		if (wakeLock != null) {
			try {
				wakeLock.release();
				wakeLock = null;
			} catch (Exception ex) {
				Log.e("", "CAUGHT EXCEPTION: " + ex);
			} finally {
				// Clearing the reference here also covers a release that threw, so a later call
				// does not try to release the same lock again.
				wakeLock = null;
			}
		}
	}

}
