package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that built it; shows the status text in green only when the owner's
 * retryCount is 0.
 */
final class AcceptStatusHandler extends Handler {
	final RejectTripTask host;

	AcceptStatusHandler(RejectTripTask progressTaskAcceptStatus) {
		host = progressTaskAcceptStatus;
	}

	@Override
	public final void handleMessage(Message message) {

		if (host.host.retryCount == 0) {
			host.host.messageView.setTextColor(Color.GREEN);
			host.host.messageView.setText(host.host.statusText);

		}
	}
}
