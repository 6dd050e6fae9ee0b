package com.Dralelia;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the thanks dialog once the server has accepted the rating.
 * 
 */
final class RatingHandler extends Handler {
	final RatingSubmitTask task;

	RatingHandler(RatingSubmitTask ratingSubmitTask) {
		task = ratingSubmitTask;
	}

	@Override
	public final void handleMessage(Message message) {
		// Assumes spareFlag is never null.
		if (task.owner.spareFlag.equals("true")) {
			task.owner.showThanksDialog();
		}
	}
}
