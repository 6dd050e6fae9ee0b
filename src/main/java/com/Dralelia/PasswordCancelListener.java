/*
 * Button listener for the password dialog that only cancels that dialog.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnClickListener {
	final Settingdriverhomescreen screen;

	PasswordCancelListener(
			Settingdriverhomescreen settingdriverhomescreen) {
		this.screen = settingdriverhomescreen;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
