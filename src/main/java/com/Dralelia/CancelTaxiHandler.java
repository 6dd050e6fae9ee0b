/*
 * Shows the cancel request's msg in green once CancelTaxiTask has reset retryCount to zero, which
 * it does only when the server reports success.
 */
package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class CancelTaxiHandler extends Handler {
	final CancelTaxiTask task;

	CancelTaxiHandler(CancelTaxiTask taskRequestCard) {
		task = taskRequestCard;
	}

	@Override
	public final void handleMessage(Message message) {

		if (task.acceptPage.retryCount == 0) {
			task.acceptPage.messageView.setTextColor(Color.GREEN);
			task.acceptPage.messageView.setText(task.acceptPage.statusText);
			
		}
	}
}
