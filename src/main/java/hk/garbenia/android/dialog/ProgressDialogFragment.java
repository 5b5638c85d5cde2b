/*
 * Shows a spinning progress dialog whose message and cancel flag the Builder collects; show passes
 * them to a new fragment, which builds the dialog when it is created.
 */
package hk.garbenia.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * An indeterminate progress dialog that stays until the caller dismisses the returned fragment.
 */
public class ProgressDialogFragment extends DialogFragment {
	private String message;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		return progressDialog;
	}

	public static class Builder {
		private Context context;
		private boolean cancelable = true;
		private String message;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setMessage(int messageId) {
			// The string is resolved at build time; without setMessage the message stays null.
			message = context.getString(messageId);
			return this;
		}

		public ProgressDialogFragment show(FragmentManager manager, String tag) {
			ProgressDialogFragment fragment = new ProgressDialogFragment();
			fragment.message = message;
			// The fragment's cancel flag, true by default, decides whether back or a touch outside
			// closes the dialog.
			fragment.setCancelable(cancelable);
			fragment.show(manager, tag);
			return fragment;
		}
	}
}
