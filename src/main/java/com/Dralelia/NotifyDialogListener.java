/*
 * Handles the button of a message dialog on Customerconfirmreport. When the message is the
 * driver-notified text, it sets AppState.mapMode to "1" and opens Mapviewcustomer. For every
 * message, it shows the text in red in the status view and then cancels the dialog.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

/**
 * Notify dialog listener
 * 
 */
final class NotifyDialogListener implements DialogInterface.OnClickListener {

	private final String message;
	final Customerconfirmreport activity;

	NotifyDialogListener(Customerconfirmreport parent, String message) {
		this.activity = parent;
		this.message = message;
	}

	public final void onClick(DialogInterface dialog, int id) {

		if (message
				.equals("Driver has been notified. Please wait for upto 3 minutes to get a response")) {
			AppState.mapMode = "1";
			Intent i = new Intent(activity, Mapviewcustomer.class);
			activity.startActivity(i);
			activity.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		activity.statusView.setTextColor(Color.RED);
		activity.statusView.setText(message);
		dialog.cancel();
	}
}
