package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Checks whether a network connection exists. The result decides whether the
 * map view is opened or a notice about the missing connection is shown.
 * 
 */
final class InternetCheckTask implements Runnable {

	private final ProgressDialog parentDialog;

	Handler internetCheckHandler;

	final Customerrating owner;

	InternetCheckTask(Customerrating owner, ProgressDialog dialog) {
		this.owner = owner;
		parentDialog = dialog;
		internetCheckHandler = new InternetCheckHandler(this);
	}

	public final void run() {
		try {
			/*
			 * Check if the device has Internet access, and if so we set the flag
			 * '1' - otherwise we set '0'
			 */
			if (this.owner.isNetworkAvailable()) {
				this.owner.online = 1;
			} else {
				this.owner.online = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.internetCheckHandler.sendEmptyMessage(0);
		this.parentDialog.dismiss();
	}
}
