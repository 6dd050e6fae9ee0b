package com.Dralelia;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Processes the result from the async task. If the driver does not accept
 * credit cards, we hide the UI for it.
 * 
 */
final class CreditCardHandler extends Handler {
	final CreditCardCheckTask task;

	CreditCardHandler(CreditCardCheckTask creditCardCheckTask) {
		task = creditCardCheckTask;
	}

	@Override
	public final void handleMessage(Message message) {
		// The message must be exactly "no" for the credit card question to be hidden; anything
		// else leaves it shown.
		if (task.owner.creditCardAnswer.equals("no")) {
			// INVISIBLE hides the views but still keeps their space in the layout.
			task.owner.txtTestView.setVisibility(
					View.INVISIBLE);
			task.owner.creditCardYesButton
					.setVisibility(View.INVISIBLE);
			task.owner.creditCardNoButton
					.setVisibility(View.INVISIBLE);
		}
	}
}
