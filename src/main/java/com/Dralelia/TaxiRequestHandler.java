package com.Dralelia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

/**
 * Update the user interface with the result from the taxi request submission.
 * This mostly takes the form of notifications and message display, but on
 * success it also starts the waiting countdown.
 * 
 */
final class TaxiRequestHandler extends Handler {

	final TaxiRequestTask task;

	TaxiRequestHandler(TaxiRequestTask taxiRequestTask) {
		task = taxiRequestTask;
	}

	@Override
	public final void handleMessage(Message message) {
		// Zero means accepted: show the notice, turn the status green and start the three minute
		// wait.
		if (task.parentActivity.requestResult == 0) {
			task.parentActivity.requestResult = 0;
			task.parentActivity
			.showMessageDialog("Driver has been notified. Please wait for upto 3 minutes to get a response");
			task.parentActivity.statusView
					.setTextColor(Color.GREEN);
			
			task.parentActivity.statusView.setText(
							"Driver has been notified. Please wait for upto 3 minutes to get a response");
			task.parentActivity
					.startCountdown();

		}
		// Two means rejected; it is reset to 0 and the server message is shown.
		if (task.parentActivity.requestResult == 2) {
			task.parentActivity.requestResult = 0;
			task.parentActivity
					.showMessageDialog(task.parentActivity.pendingText);
		}
	}
}
