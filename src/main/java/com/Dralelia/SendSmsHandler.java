/*
 * Sends the fetched app content as an SMS once FetchAppContentTask finishes, using the number the
 * user entered on the settings screen. It shows a toast saying whether sending worked.
 */
package com.Dralelia;

import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

final class SendSmsHandler extends Handler {
	final FetchAppContentTask task;

	SendSmsHandler(FetchAppContentTask sendsmstask) {
		this.task = sendsmstask;
	}

	public final void handleMessage(Message message) {
		// No SMS is sent while appContent still equals "appurl".
		if (!AppState.appContent.equals("appurl")) {
			try {
				SmsManager sm = SmsManager.getDefault();
				// divideMessage splits text longer than one SMS into parts, and
				// sendMultipartTextMessage sends them as one message.
				ArrayList<String> parts = sm.divideMessage(AppState.appContent);
				// The destination is driverIdText, set by PhoneNumberListener after its
				// 10-character check.
				sm.sendMultipartTextMessage(this.task.screen.driverIdText,
						null, parts, null, null);
				Toast.makeText(this.task.screen.getApplicationContext(),
						"Message Sent", Toast.LENGTH_LONG).show();
			} catch (Exception exception) {
				Toast.makeText(this.task.screen.getApplicationContext(),
						"Message not sent. Please try later", Toast.LENGTH_LONG).show();
			}
		}
	}
}
