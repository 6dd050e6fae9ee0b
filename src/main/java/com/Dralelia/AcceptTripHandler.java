/*
 * Receives the empty message AcceptTripTask sends when its request ends and, only if that call
 * reset retryCount to zero, shows the server's msg text in green.
 */
package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class AcceptTripHandler extends Handler {
	final AcceptTripTask task;

	AcceptTripHandler(AcceptTripTask acceptTask) {
		task = acceptTask;
	}

	@Override
	public final void handleMessage(Message message) {

		if (task.acceptPage.retryCount == 0) {
			task.acceptPage.messageView.setTextColor(Color.GREEN);
			task.acceptPage.messageView.setText(task.acceptPage.statusText);

		}
	}
}
