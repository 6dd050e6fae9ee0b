/*
 * Dialog click listener that starts sending the rating through the activity's showProgressAndSend,
 * then cancels the dialog, whichever button was pressed.
 */
package com.Dralelia;

import android.content.DialogInterface;

/**
 * Rating dialog listener
 * 
 */
final class RatingDialogListener implements DialogInterface.OnClickListener {

	final Customerrating activity;

	RatingDialogListener(Customerrating parent) {
		activity = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showProgressAndSend();
		dialog.cancel();
	}
}
