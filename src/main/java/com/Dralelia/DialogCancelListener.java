/*
 * Button listener that only cancels the dialog it belongs to.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final Settingdriverhomescreen screen;

	DialogCancelListener(Settingdriverhomescreen settingdriverhomescreen) {
		this.screen = settingdriverhomescreen;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
