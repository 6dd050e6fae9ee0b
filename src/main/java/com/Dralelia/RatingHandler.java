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
		// Assumes ratingSaved is never null.
		if (task.owner.ratingSaved.equals("true")) {
			task.owner.showThanksDialog();
		}
	}
}
