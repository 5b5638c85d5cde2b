package hk.garbenia.android.utils.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Exposes the running Application to the utils classes, which read it once when they load.
 */
public class ExposedApplication extends Application {
	private static ExposedApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ExposedApplication getInstance() {
		return instance;
	}

	/**
	 * True when the manifest marks the application debuggable.
	 */
	public static boolean getDebugMode() {
		return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
