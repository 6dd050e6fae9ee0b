/*
 * Shows the result of a password change on the UI thread: a counter of 0 reports success, and any
 * other value resets counter to 0 before asking the user to retry.
 */
package com.Dralelia;

import android.os.Handler;
import android.os.Message;

final class ChangePasswordHandler extends Handler {
	final ChangePasswordTask task;

	ChangePasswordHandler(ChangePasswordTask changepasswordtask) {
		this.task = changepasswordtask;
	}

	public final void handleMessage(Message message) {
		if(task.screen.counter==0)
		{
			task.screen.showErrorDialog("Your password successfully changed!");
		}else{
			task.screen.counter=0;
			task.screen.showErrorDialog("Please try again!");
		}
	}
}
