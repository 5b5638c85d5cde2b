/*
 * Keeps app settings in one private preferences file, opened once at class load and written
 * through a single shared editor. Missing strings read as empty and missing ints as zero, and each
 * put commits synchronously before returning.
 */
package hk.garbenia.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import hk.garbenia.android.utils.application.ExposedApplication;

public class SharedPreferencesUtils {
	private static final Application APPLICATION = ExposedApplication
			.getInstance();

	public static final String NAME_SHARED_PREFERENCES = "SHARED_PREFERENCES";

	/**
	 * Key under which the device unique id is cached.
	 */
	public static final String KEY_DEVICE_UNIQUE_ID = "DEVICE_UNIQUE_ID";

	private static final SharedPreferences SHARED_PREFERENCES = APPLICATION
			.getSharedPreferences(NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);

	/**
	 * One editor is reused for every write; each put commits at once.
	 */
	private static final SharedPreferences.Editor EDITOR = SHARED_PREFERENCES
			.edit();

	public static String getString(String key) {
		return SHARED_PREFERENCES.getString(key, "");
	}

	public static void putString(String key, String value) {
		EDITOR.putString(key, value);
		EDITOR.commit();
	}

	public static int getInt(String key) {
		return SHARED_PREFERENCES.getInt(key, 0);
	}
	
	public static void putInt(String key, int value) {
		EDITOR.putInt(key, value);
		EDITOR.commit();
	}
}
