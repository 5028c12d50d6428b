/*
 * Reports whether Wi-Fi or mobile data is connected by querying the connectivity service fetched
 * once in the constructor. Each check counts only the CONNECTED state, so a connecting or
 * suspended network counts as unavailable. isConnectionAvailable combines the two checks.
 */
package com.solritia.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionManager {

	private ConnectivityManager connectivityManager;

	public ConnectionManager(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWIFINetworkAvailable() {
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public boolean isMobileNetworkAvailable() {
		// Devices without a mobile radio report no network info for this type.
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public boolean isConnectionAvailable() {
		// Mobile is checked first; if it is connected, the Wi-Fi query is skipped.
		boolean result = isMobileNetworkAvailable() || isWIFINetworkAvailable();
		return result;
	}

}
