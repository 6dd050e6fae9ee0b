/*
 * Reads a phone number from a dialog's input and, if it is exactly 10 characters after trimming,
 * starts the screen's progress step. Otherwise it shows an invalid-number toast.
 */
package com.Dralelia;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class PhoneNumberListener implements DialogInterface.OnClickListener {
	final Settingdriverhomescreen screen;
	private final EditText input;

	PhoneNumberListener(Settingdriverhomescreen settingdriverhomescreen, EditText edittext) {
		this.screen = settingdriverhomescreen;
		this.input = edittext;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// The trimmed text is stored in driverIdText before validation; SendSmsHandler later uses
		// this field as the SMS destination.
		this.screen.driverIdText = input.getText().toString().trim();
		try {
			// Only length is checked, not content: "0123456789" passes, as would any 10
			// characters, including inner spaces.
			if (this.screen.driverIdText.length() == 10) {
				this.screen.showProgressDialog();
			} else {
				Toast.makeText(this.screen.getApplicationContext(),
						"Invalid Phone Number.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception exception) {

			Toast.makeText(this.screen.getApplicationContext(),
					"Message not sent. Please try later", Toast.LENGTH_LONG).show();
			exception.printStackTrace();
		}
	}
}
