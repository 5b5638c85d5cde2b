/*
 * Builds a platform alert dialog inside a fragment. The nested Builder feeds each setting into one
 * AlertDialog.Builder made in its constructor. Its show method hands that same builder to a new
 * fragment, applies the cancel flag to the fragment and shows it, and onCreateDialog later calls
 * create on the builder.
 */
package hk.garbenia.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

/**
 * Shows a platform AlertDialog, so the listeners receive an android.app.AlertDialog. A null
 * button listener just closes the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
	/**
	 * Set only by Builder.show, so a fragment made any other way has nothing to create its dialog
	 * from.
	 */
	private AlertDialog.Builder dialogBuilder;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return dialogBuilder.create();
	}

	public static class Builder {
		private Context context;
		private AlertDialog.Builder dialogBuilder;
		/**
		 * Applied through DialogFragment.setCancelable rather than through the dialog builder,
		 * because the fragment decides whether its dialog can be cancelled.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
			dialogBuilder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(int titleId) {
			dialogBuilder.setTitle(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			dialogBuilder.setTitle(title);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setMessage(int messageId) {
			dialogBuilder.setMessage(messageId);
			return this;
		}

		public Builder setMessage(int messageId, Object... formatArgs) {
			// Formats the string resource with the arguments before setting it, e.g. a resource
			// "%1$d routes" with 3 gives "3 routes".
			dialogBuilder.setMessage(context.getString(messageId, formatArgs));
			return this;
		}

		public Builder setView(int layoutResId) {
			// Inflated with no parent, so the layout parameters of the layout's root are not
			// applied.
			dialogBuilder.setView(LayoutInflater.from(context).inflate(layoutResId, null));
			return this;
		}

		public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			dialogBuilder.setItems(itemsId, listener);
			return this;
		}

		public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
			dialogBuilder.setItems(items, listener);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			dialogBuilder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			dialogBuilder.setNegativeButton(textId, listener);
			return this;
		}

		public AlertDialogFragment show(FragmentManager manager, String tag) {
			AlertDialogFragment fragment = new AlertDialogFragment();
			fragment.dialogBuilder = dialogBuilder;
			fragment.setCancelable(cancelable);
			fragment.show(manager, tag);
			return fragment;
		}
	}
}
