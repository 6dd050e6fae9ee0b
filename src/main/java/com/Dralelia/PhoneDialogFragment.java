/*
 * Number-picker dialog for a company with several phone numbers; it lists the numbers of the
 * company at owner.statusCode.
 */
package com.Dralelia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

@SuppressLint("ValidFragment")
public final class PhoneDialogFragment extends DialogFragment {
	final Mapviewcustomer owner;

	public PhoneDialogFragment(Mapviewcustomer owner) {
		this.owner = owner;
	}

	/**
	 * getDialog stays null until the fragment builds its dialog, so this reports whether one
	 * exists.
	 */
	final boolean isDialogShowing() {
		return (getDialog() != null);
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("Select Phone Number");
		// The list follows the order of the numbers array, so a clicked index maps to the same
		// entry.
		builder.setItems(owner.cabOverlays.get(owner.statusCode).numbers,
				new PhoneNumberClickListener(this));

		return builder.create();
	}
}
