/*
 * Receives SaveTaxiInfoTask's completion message; handleMessage is empty, so nothing reacts on the
 * UI thread.
 */
package com.Dralelia;

import android.os.Handler;
import android.os.Message;

final class SaveTaxiInfoHandler extends Handler {
	final SaveTaxiInfoTask task;

	SaveTaxiInfoHandler(SaveTaxiInfoTask saveTaxiInfoTask) {
		this.task = saveTaxiInfoTask;
	}

	public final void handleMessage(Message message) {
		
	}
}
