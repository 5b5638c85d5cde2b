/*
 * Reports whether a network is currently connected, using a connectivity manager fetched once from
 * the shared application when the class loads.
 */
package hk.garbenia.android.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hk.garbenia.android.utils.application.ExposedApplication;

public class ConnectivityUtils {
	private static final Application APPLICATION = ExposedApplication
			.getInstance();
	private static final ConnectivityManager CONNECTIVITY_MANAGER = (ConnectivityManager) APPLICATION
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	public static boolean isConnected() {
		NetworkInfo netInfo = CONNECTIVITY_MANAGER.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return netInfo != null && netInfo.isConnected();
	}
}
