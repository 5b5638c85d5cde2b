/*
 * Opens a file from the application's packaged assets through the shared application instance and
 * returns the stream for the caller to read and close.
 */
package hk.garbenia.android.utils;

import android.app.Application;

import hk.garbenia.android.utils.application.ExposedApplication;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
	private static final Application APPLICATION = ExposedApplication.getInstance();

	/**
	 * Yields null if opening fails, after printing the stack trace.
	 */
	public static InputStream getInputStream(String filename) {
		InputStream inputStream = null;

		try {
			inputStream = APPLICATION.getAssets().open(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
