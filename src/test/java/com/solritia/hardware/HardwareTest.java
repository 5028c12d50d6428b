/*
 * Checks the two hardware helpers against Robolectric's shadowed system services: network state
 * decides whether a connection counts, and repeated screen requests must leave exactly one wake
 * lock held.
 */
package com.solritia.hardware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class HardwareTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Replaces the shadowed network info for one network type with an available network in the
	 * given state, so each call changes only that type.
	 */
	private void network(int type, NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	@Test
	public void aConnectedMobileOrWifiNetworkCountsAsAConnection() {
		ConnectionManager connection = new ConnectionManager(context);
		// Mobile connected with wifi disconnected counts as a connection.
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		assertTrue(connection.isConnectionAvailable());
		// Mobile only connecting and wifi disconnected gives no connection, so connecting is not
		// enough.
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
		assertFalse(connection.isConnectionAvailable());
		// Wifi connected alone is enough again.
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertTrue(connection.isConnectionAvailable());
	}

	@Test
	public void theScreenIsHeldByOneWakeLockAtATime() {
		ScreenPowerManager power = new ScreenPowerManager(context);
		power.requestActiveScreen();
		// Each request creates a new wake lock; the shadow reports the most recently created one.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		power.requestActiveScreen();
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(first, second);
		// The second request must have released the first lock, so only one is held at a time.
		assertFalse(first.isHeld());
		assertTrue(second.isHeld());
		power.releaseActiveScreen();
		assertFalse(second.isHeld());
	}
}
