/*
 * Asks the server, on a background thread, whether the driver in AppState.driverId accepts credit
 * cards, and stores the reply text in the owning Customerrating's creditCardAnswer.
 * CreditCardHandler, created in the constructor, then reads that field and hides the credit card
 * label and buttons when it equals "no". The progress dialog is dismissed after the handler
 * message is posted, on every path including errors.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Asynchronous task that asks the server whether the driver accepts credit
 * cards.
 * 
 */
final class CreditCardCheckTask implements Runnable {

	private final ProgressDialog parentDialog;

	Handler creditCardCheckHandler;

	final Customerrating owner;

	CreditCardCheckTask(Customerrating owner, ProgressDialog dialog) {
		this.owner = owner;
		parentDialog = dialog;
		// The handler binds to the Looper of the thread constructing this task, which is where the
		// visibility changes take effect.
		creditCardCheckHandler = new CreditCardHandler(this);
	}

	public final void run() {
		try {

			/* Build a request and post it to the server API */
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					this.owner.getString(R.string.driverAcceptsCreditCard));
			JSONObject json = new JSONObject();
			// The request uses whatever driver id AppState holds at the moment run executes.
			json.put("driverid", AppState.driverId);
			json.put("secretkey",
					this.owner.getString(R.string.androidid));
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			// This call blocks. A network or parsing failure lands in the catch, so
			// creditCardAnswer keeps its previous value while the handler still runs.
			HttpResponse response = httpclient.execute(httppost);

			/* Read the JSON reply from the server */
			HttpEntity respEntity = response.getEntity();
			if (respEntity != null) {
				InputStream instream = respEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				JSONObject jObject = null;
				jObject = new JSONObject(builder.toString());
				String status;
				status = String.valueOf(jObject.getString("success"));
				// creditCardAnswer changes only on success; on failure it keeps its previous value.
				if (status.equals("true")) {
					this.owner.creditCardAnswer =
							String.valueOf(jObject.getString("msg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This line is reached on both the normal and the exception path, so the handler is
		// messaged exactly once for each run.
		this.creditCardCheckHandler.sendEmptyMessage(0);
		this.parentDialog.dismiss();
	}
}
