/*
 * Button listener that only cancels its dialog on the driver settings screen.
 */
package com.Dralelia;

import android.content.DialogInterface;

final class SettingDriverCancelListener implements DialogInterface.OnClickListener {
	final Settingdriver settingDriver;

	SettingDriverCancelListener(Settingdriver settingdriver) {
		this.settingDriver = settingdriver;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
