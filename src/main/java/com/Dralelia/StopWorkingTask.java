/*
 * Tells the server that the current driver has stopped working. It posts the driver id and secret
 * key as JSON from a Myservice background task. It has no handler or dialog; results and errors
 * are only logged.
 */
package com.Dralelia;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

final class StopWorkingTask implements Runnable {
	final Myservice service;

	StopWorkingTask(Myservice myservice) {
		this.service = myservice;
	}

	public final void run() {
		try {
			// When the network is unavailable, nothing is sent and nothing is logged.
			if (service.isNetworkAvailable()) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						this.service.getString(R.string.driverStopWorking));
				JSONObject json = new JSONObject();
				json.put("driverid", AppState.driverId);
				json.put("secretkey", this.service.getString(R.string.androidid));

				StringEntity se = new StringEntity(json.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httpPost.setEntity(se);
				// the request body carries the secret key, so only the driver id is logged
				Log.i("TAPYOURTAXILOCATIONUPDATE", "Stop Working "
						+ AppState.driverId);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity stopResponse = httpResponse.getEntity();
				// This logs the entity object's toString, not the reply body, which is never read.
				if (stopResponse != null) {
					Log.i("TAPYOURTAXILOCATIONUPDATE", "Stopped Working "
							+ stopResponse.toString());
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed request, is logged under the same tag and
			// swallowed.
			Log.e("TAPYOURTAXILOCATIONUPDATE", "Stop Working Error "
					+ e.toString());
		}
	}
}
