/*
 * Wraps a prebuilt Dialog in a DialogFragment; setDialog must be called before the fragment is
 * shown, because onCreateDialog only returns the stored dialog.
 */
package com.Dralelia;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class CustomDialogFragment extends DialogFragment {
	private Dialog dialog = null;

	public final void setDialog(final Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		return dialog;
	}
}
