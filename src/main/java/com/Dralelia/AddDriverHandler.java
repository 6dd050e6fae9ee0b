package com.Dralelia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * This handler class processes the user interface after the signup has
 * finished submitting the new driver to the server. On success it opens the
 * driver settings, otherwise it marks the driver id as already in use.
 * 
 */
final class AddDriverHandler extends Handler {

	final AddDriverTask task;

	AddDriverHandler(AddDriverTask addDriverTask) {
		task = addDriverTask;
	}

	/**
	 * Runs on the UI thread after AddDriverTask finishes; zero pending errors and a driver id mean
	 * the account was created.
	 */
	@Override
	public final void handleMessage(Message message) {
		if (task.parentActivity.pendingErrors == 0 && !task.parentActivity.driverId.equals("")) {
			AppState.driverEmail = task.parentActivity.emailEdit
					.getText().toString();
			AppState.driverPassword = task.parentActivity.passwordEdit
					.getText().toString();
			Intent i = new Intent(task.parentActivity,
					Settingdriver.class);
			i.putExtra("firstname",
					task.parentActivity.firstNameEdit.getText()
							.toString());
			i.putExtra("lastname", task.parentActivity.lastNameEdit
					.getText().toString());
			// driverId was filled by the task before it sent the message.
			i.putExtra("driverid", task.parentActivity.driverId);
			task.parentActivity.startActivity(i);
			task.parentActivity.overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else {
			// Reset so the next sign-up attempt starts clean.
			task.parentActivity.pendingErrors = 0;
			task.parentActivity.emailEdit
					.setError("This Driver Id Already Exist");
		}
	}
}
