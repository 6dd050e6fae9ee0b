/*
 * Counts down 180000 ms in 1000 ms ticks while a pickup request is pending. It shows the remaining
 * time on Customerconfirmreport and keeps the submit button disabled until onFinish enables it
 * again.
 */
package com.Dralelia;

import android.graphics.Color;
import android.os.CountDownTimer;

/**
 * Countdown shown while the customer waits for a response to the pick up
 * request.
 * 
 */
final class WaitingCountdownTimer extends CountDownTimer {

	final Customerconfirmreport parentActivity;

	WaitingCountdownTimer(Customerconfirmreport activity) {
		super(180000, 1000);
		parentActivity = activity;
	}

	@Override
	public final void onFinish() {
		parentActivity.timerView.setText("Done");
		parentActivity.submitButton.setEnabled(true);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		parentActivity.timerView
				.setTextColor(Color.GREEN);
		// Minutes get a literal leading "0" and seconds are not padded. For example, 125000 ms
		// gives 125 s, which is 2 min and 5 s, shown as "Waiting Time: 02 : 5".
		parentActivity.timerView
				.setText("Waiting Time: 0" + millisUntilFinished / 1000 / 60
						+ " : " + millisUntilFinished / 1000 % 60);
		parentActivity.submitButton.setEnabled(false);
	}
}
