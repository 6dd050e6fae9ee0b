/*
 * Button listener that cancels its dialog and does nothing else with the home screen it holds.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class HomeScreenCancelListener implements DialogInterface.OnClickListener {
	final Settingdriverhomescreen screen;

	HomeScreenCancelListener(Settingdriverhomescreen settingdriverhomescreen) {
		this.screen = settingdriverhomescreen;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
