/*
 * Sends a trip rejection for the current customer pickup, with driver id, pickup id, mode "REJECT"
 * and secret key, on a worker thread. It stores the server's "msg" in the page's statusText,
 * resets the page's retryCount to 0, and then notifies AcceptStatusHandler and dismisses the
 * progress dialog.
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

final class RejectTripTask implements Runnable {
	final Acceptpage page;
	Handler handler;
	private final ProgressDialog dialog;

	RejectTripTask(Acceptpage acceptpage,
			ProgressDialog progressdialog) {
		this.page = acceptpage;
		this.dialog = progressdialog;
		// The handler is an AcceptStatusHandler built from this task, so it reads statusText from
		// the page after the message arrives.
		handler = new AcceptStatusHandler(this);
	}

	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					page.getString(R.string.TripAcceptOrReject));
			JSONObject json = new JSONObject();
			json.put("driver_id", AppState.driverId);
			json.put("custpickid", AppState.custPickId);
			// The same URL handles accepting and rejecting; the "mode" value selects which action
			// is taken.
			json.put("mode", "REJECT");
			json.put("secretkey", page.getString(R.string.androidid));

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity sendResponse = httpResponse.getEntity();
			if (sendResponse != null) {
				InputStream is = sendResponse.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					builder.append(line);
				}
				JSONObject obj = new JSONObject(builder.toString());
				// A reply without "msg" throws here, so both statusText and retryCount keep their
				// earlier values.
				this.page.statusText = String.valueOf(obj.getString("msg"));

				// retryCount is reset only after a parsed reply; with no entity or on any
				// exception it is left unchanged.
				page.retryCount=0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Sent after any Exception has been caught, so the handler always runs, possibly with a
		// stale statusText.
		this.handler.sendEmptyMessage(0);
		this.dialog.dismiss();

	}
}
