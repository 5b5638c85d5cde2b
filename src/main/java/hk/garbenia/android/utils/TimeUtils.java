/*
 * Gives the current Unix time in seconds and formats millisecond timestamps with the platform's
 * date and time formats for the user's settings, looked up through the shared application on each
 * call.
 */
package hk.garbenia.android.utils;

import android.app.Application;

import hk.garbenia.android.utils.application.ExposedApplication;

import java.text.DateFormat;

public class TimeUtils {

	private static final Application APPLICATION = ExposedApplication
			.getInstance();

	public static int currentUnixTime() {
		// Milliseconds are divided by 1000 before the int cast, so sub-second parts are dropped.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String formatDate(long unixTimeMillis) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(APPLICATION);
		// Arguments are milliseconds, not the seconds returned above.
		return dateFormat.format(unixTimeMillis);
	}

	public static String formatLongDate(long unixTimeMillis) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getLongDateFormat(APPLICATION);
		return dateFormat.format(unixTimeMillis);
	}

	public static String formatMediumDate(long unixTimeMillis) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getMediumDateFormat(APPLICATION);
		return dateFormat.format(unixTimeMillis);
	}

	public static String formatTime(long unixTimeMillis) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getTimeFormat(APPLICATION);
		return dateFormat.format(unixTimeMillis);
	}
}
