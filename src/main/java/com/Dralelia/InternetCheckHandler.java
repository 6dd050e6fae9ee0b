package com.Dralelia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Processes the result from the async task. If the device detected active
 * Internet availability, we will show the Map View, otherwise we show a
 * notification indicating the lack of Internet access.
 * 
 */
final class InternetCheckHandler extends Handler {
	final InternetCheckTask task;

	InternetCheckHandler(InternetCheckTask internetCheckTask) {
		task = internetCheckTask;
	}

	@Override
	public final void handleMessage(Message message) {
		// Only a value of 1 opens the map; any other value shows the no-connection notice.
		if (task.owner.online == 1) {

			/* Active Internet connection detected */
			Intent i = new Intent(task.owner, Mapviewcustomer.class);
			task.owner.startActivity(i);
			task.owner.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		} else {

			/* No Internet connectivity. Notify the user */
			Toast.makeText(
					task.owner.getApplicationContext(),
					"Internet Connection not available", Toast.LENGTH_LONG)
					.show();
		}
	}
}
