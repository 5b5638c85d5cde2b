/*
 * Gathers device and locale facts. The unique id is cached in shared preferences: the first call
 * copies the platform's Android ID there, and a random UUID replaces it when that id is empty or
 * matches one hard-coded value. The other methods read build and default-locale fields directly.
 */
package hk.garbenia.android.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import hk.garbenia.android.utils.application.ExposedApplication;

import java.util.Locale;
import java.util.UUID;

public class DeviceInformationUtils {
	private static final Application APPLICATION = ExposedApplication
			.getInstance();

	public static String getDeviceUniqueId() {
		String uniqueId = SharedPreferencesUtils.getString(SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID);
		// On first run the stored value is empty, since the preference read defaults to an empty
		// string.
		if (uniqueId == null || uniqueId.length() == 0) {
			uniqueId = Settings.Secure.getString(APPLICATION.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			SharedPreferencesUtils.putString(
					SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID, uniqueId);
		}

		// Once a UUID is stored, later calls return it from the cache because it is non-empty and
		// not the rejected value.
		if (uniqueId == null || uniqueId.length() == 0
				|| uniqueId.equals("9774d56d682e549c")) {
			uniqueId = UUID.randomUUID().toString();
			SharedPreferencesUtils.putString(
					SharedPreferencesUtils.KEY_DEVICE_UNIQUE_ID, uniqueId);
		}
		return uniqueId;
	}

	@SuppressLint("DefaultLocale")
	public static String getPhoneModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Example: manufacturer "acme" with model "acme X1" gives "ACME X1"; with model "X1" it
		// gives "ACME X1" as well.
		if (model.startsWith(manufacturer)) {
			return model.replaceFirst(manufacturer,
					manufacturer.toUpperCase(Locale.ENGLISH));
		} else {
			return String.format("%s %s", manufacturer.toUpperCase(Locale.ENGLISH), model);
		}
	}

	public static String getPhoneName() {
		return Build.PRODUCT;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCountry() {
		return Locale.getDefault().getISO3Country();
	}

	public static String getDisplayCountryInEnglish() {
		return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
	}
	
	public static String getLanguage() {
		return Locale.getDefault().getISO3Language();
	}
}
