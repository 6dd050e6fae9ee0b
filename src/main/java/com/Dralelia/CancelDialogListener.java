/*
 * Dialog click listener whose only action is to cancel the clicked dialog, leaving the activity's
 * state unchanged.
 */
package com.Dralelia;

import android.content.DialogInterface;

/**
 * Cancel dialog listener
 * 
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {

	final Createnewaccountdriver activity;

	CancelDialogListener(Createnewaccountdriver parent) {
		activity = parent;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
