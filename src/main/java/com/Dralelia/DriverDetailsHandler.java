/*
 * Fills the page with the driver details DriverDetailsTask stored, but only once that task has
 * reset retryCount to zero after a successful reply.
 */
package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class DriverDetailsHandler extends Handler {
	final DriverDetailsTask task;

	DriverDetailsHandler(DriverDetailsTask acceptTask) {
		task = acceptTask;
	}

	@Override
	public final void handleMessage(Message message) {

		if (task.acceptPage.retryCount == 0) {
			task.acceptPage.messageView.setTextColor(Color.GREEN);
			task.acceptPage.messageView.setText(task.acceptPage.statusText);
			// tripStatus and tripNote carry the driver's first and last names here, as
			// DriverDetailsTask fills them.
			task.acceptPage.pickupView.setText(task.acceptPage.tripStatus);
			task.acceptPage.phoneView.setText(task.acceptPage.tripNote);
			task.acceptPage.customerMessageView.setText(Acceptpage.phoneNumber);

		}
	}
}
