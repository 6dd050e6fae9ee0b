/*
 * Runs on the looper of the thread that builds it and, once the task's page has retryCount zero,
 * shows that page's statusText in green.
 */
package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class AcceptStatusHandler extends Handler {
	final RejectTripTask host;

	AcceptStatusHandler(RejectTripTask progressTaskAcceptStatus) {
		host = progressTaskAcceptStatus;
	}

	@Override
	public final void handleMessage(Message message) {

		if (host.page.retryCount == 0) {
			host.page.messageView.setTextColor(Color.GREEN);
			host.page.messageView.setText(host.page.statusText);

		}
	}
}
