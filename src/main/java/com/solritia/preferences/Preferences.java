/*
 * Keeps the app's unlock flags, whether the unlock screen has been shown, and a sensitivity value
 * in one private SharedPreferences file. Each getter reads one key and falls back to a default.
 * Each setter opens an editor, writes one value and commits it. Nothing in this class sets the
 * three flags back to false.
 */
package com.solritia.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * Every instance opens the same named file, so a value written through one instance can be
	 * read through any other.
	 */
	private static final String PREFS_NAME = "BroStachePreferencesFile";
	private static final String APP_UNLOCKED_KEY = "APP_UNLOCKED_KEY";
	private static final String STACHES_UNLOCKED_SCREEN_SHOWN = "STACHES_UNLOCKED_SCREEN_SHOWN";
	private static final String YEAH_DAWG_UNLOCKED_KEY = "YEAH_DAWG_UNLOCKED_KEY";
	private static final String SENSITIVITY_KEY = "SENSITIVITY_KEY";
	
	private SharedPreferences preferences;
	
	public Preferences(Context context) {
	    preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns false until unlockStaches has written the key at least once.
	 */
	public boolean isUnlocked() {
		return preferences.getBoolean(APP_UNLOCKED_KEY, false);
	}
	
	public void unlockStaches() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(APP_UNLOCKED_KEY, true);
		// commit writes to disk before it returns, so the next read sees the new value; the
		// boolean it returns is ignored.
		editor.commit();
	}
	
	public boolean isStachesUnlockScreenShown() {
		return preferences.getBoolean(STACHES_UNLOCKED_SCREEN_SHOWN, false);
	}
	
	public void setStachesUnlockScreenShown() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(STACHES_UNLOCKED_SCREEN_SHOWN, true);
		editor.commit();
	}
	
	public boolean isYeadDawgUnlocked() {
		return preferences.getBoolean(YEAH_DAWG_UNLOCKED_KEY, false);
	}
	
	public void unlockYeadDawg() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(YEAH_DAWG_UNLOCKED_KEY, true);
		editor.commit();
	}
	
	public float getSensitivity() {
		// Returns -0.7 when nothing has been saved yet; setSensitivity stores any float without a
		// range check.
		return preferences.getFloat(SENSITIVITY_KEY, -0.7f);
	}
	
	public void setSensitivity(float sensitivity) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(SENSITIVITY_KEY, sensitivity);
		editor.commit();
	}

}
