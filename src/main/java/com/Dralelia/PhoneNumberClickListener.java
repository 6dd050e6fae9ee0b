/*
 * Opens the phone dialer prefilled with the number picked in the phone dialog, looked up by the
 * clicked index in the selected company's numbers.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PhoneNumberClickListener implements
		DialogInterface.OnClickListener {
	final PhoneDialogFragment owner;

	PhoneNumberClickListener(PhoneDialogFragment owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:"
				+ owner.owner.cabOverlays.get(owner.owner.statusCode).numbers[which]));
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		owner.startActivity(callIntent);
	}
}
