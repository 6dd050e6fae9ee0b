/*
 * Turns the connectivity result that AcceptpageInternetCheckTask stores in the page's online field
 * into a screen change on the UI thread.
 */
package com.Dralelia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Opens the customer map when online is 1; any other value shows the offline toast.
 */
final class AcceptpageInternetCheckHandler extends Handler {
	final AcceptpageInternetCheckTask task;

	AcceptpageInternetCheckHandler(AcceptpageInternetCheckTask task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message message) {
		// Reads the value the task wrote before sending this message; if the check threw, this is
		// whatever the field held before.
		if(task.acceptPage.online == 1)
		{

			Intent i = new Intent(task.acceptPage,Mapviewcustomer.class);
			task.acceptPage.startActivity(i);
			task.acceptPage.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);


		}
		else
		{
			Toast aToast = Toast.makeText(task.acceptPage.getApplicationContext(),"Internet Connection not available", Toast.LENGTH_LONG);
			aToast.show();

		}

	}
}
