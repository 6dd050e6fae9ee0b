/*
 * Receives UpdateDriverInfoTask's completion message; handleMessage is empty, so no UI follows the
 * update.
 */
package com.Dralelia;

import android.os.Handler;
import android.os.Message;

final class UpdateDriverInfoHandler extends Handler {
	final UpdateDriverInfoTask task;

	UpdateDriverInfoHandler(UpdateDriverInfoTask updatedriverinfotask) {
		this.task = updatedriverinfotask;
	}

	public final void handleMessage(Message message) {
	}
}
