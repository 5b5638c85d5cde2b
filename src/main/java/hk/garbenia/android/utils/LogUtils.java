/*
 * Writes debug-level log lines only when the application's debug flag, read once at class load, is
 * set. Every overload funnels into the private string-tag method; class tags use the simple class
 * name, and overloads without a tag use this class's name.
 */
package hk.garbenia.android.utils;

import android.util.Log;

import hk.garbenia.android.utils.application.ExposedApplication;

public class LogUtils {
	private static final boolean DEBUG_MODE = ExposedApplication
            .getDebugMode();
	
	private static int log(String tag, String message) {
        // Returns 0 when logging is off, else the platform log call's result.
        return DEBUG_MODE ? Log.d(tag, message) : 0;
	}
	
	public static int log(Class<? extends Object> tag, String message) {
		return log(tag.getSimpleName(), message);
	}

	public static int log(Class<? extends Object> tag, String format, Object... arguments) {
		return log(tag, String.format(format, arguments));
	}

	/**
	 * Chosen over the varargs overload when the single extra argument is a Throwable, so its stack
	 * trace is appended on a new line instead of being formatted.
	 */
	public static int log(Class<? extends Object> tag, String format, Throwable throwable) {
		return log(tag, format + '\n' + Log.getStackTraceString(throwable));
	}

	public static int log(String message) {
		return log(LogUtils.class.getSimpleName(), message);
	}

	public static int log(String format, Object... arguments) {
		return log(LogUtils.class, String.format(format, arguments));
	}
	public static int log(String format, Throwable throwable) {
        return log(LogUtils.class, format + '\n' + Log.getStackTraceString(throwable));
	}
}
