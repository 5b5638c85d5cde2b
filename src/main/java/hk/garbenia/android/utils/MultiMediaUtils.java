/*
 * Wraps the clipboard service and the email composer. Clipboard methods share one manager fetched
 * at class load and read or replace its plain text, taking literal text, a string resource, or
 * either as a format with arguments. The email helper builds a mailto URI and lets the user pick
 * the app.
 */
package hk.garbenia.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

import hk.garbenia.android.utils.application.ExposedApplication;

public class MultiMediaUtils {

	private static final Application APPLICATION = ExposedApplication.getInstance();
	/**
	 * The older text-only clipboard API is used, hence the silenced deprecation warnings.
	 */
	@SuppressWarnings("deprecation")
	private static final ClipboardManager CLIPBOARD_MANAGER = (ClipboardManager) APPLICATION
			.getSystemService(Context.CLIPBOARD_SERVICE);

	@SuppressWarnings("deprecation")
	public static CharSequence getClipboardText() {
		return CLIPBOARD_MANAGER.getText();
	}

	@SuppressWarnings("deprecation")
	public static boolean hasClipboardText() {
		return CLIPBOARD_MANAGER.hasText();
	}

	@SuppressWarnings("deprecation")
	public static void setClipboardText(String text) {
		CLIPBOARD_MANAGER.setText(text);
	}

	@SuppressWarnings("deprecation")
	public static void setClipboardText(int resId) {
		CLIPBOARD_MANAGER.setText(APPLICATION.getString(resId));
	}

	@SuppressWarnings("deprecation")
	public static void setClipboardText(String format, Object... args) {
		CLIPBOARD_MANAGER.setText(String.format(format, args));
	}

	@SuppressWarnings("deprecation")
	public static void setClipboardText(int resId, Object... formatArgs) {
		CLIPBOARD_MANAGER.setText(APPLICATION.getString(resId, formatArgs));
	}

	public static void startEmailIntentChooser(Activity activity, String prompt, String mailTo,
			String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// Subject and body are URI-encoded and null parts become empty; the address is inserted as
		// given. Example: subject "Hi there" becomes "Hi%20there".
		String uriText = String.format("mailto:%s?subject=%s&body=%s", mailTo == null ? "" : mailTo,
				subject == null ? "" : Uri.encode(subject), body == null ? "" : Uri.encode(body));
		Uri emailUri = Uri.parse(uriText);
		intent.setData(emailUri);
		// The prompt becomes the chooser's title.
		activity.startActivity(Intent.createChooser(intent, prompt));
	}

}
