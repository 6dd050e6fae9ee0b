/*
 * Ends the driver session on the UI thread once LogoutTask finishes. A counter of 0 clears the
 * saved password and opens the driver login screen with a slide transition.
 */
package com.Dralelia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LogoutHandler extends Handler {
	final LogoutTask task;

	LogoutHandler(LogoutTask logouttask) {
		this.task = logouttask;
	}

	public final void handleMessage(Message message) {
		// LogoutTask never sets counter, so this branch depends on the value the screen already
		// holds from earlier tasks.
		if (task.screen.counter==0) {
			AppState.savedPassword = "";

			Intent intent = new Intent(task.screen, Driverlogin.class);
			task.screen.startActivity(intent);
			task.screen.overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}
}
