/*
 * Posts a logout request carrying the driver id and secret key as JSON on a worker thread. It then
 * notifies LogoutHandler and dismisses the progress dialog.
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

final class LogoutTask implements Runnable {
	final Settingdriverhomescreen screen;
	Handler handler;
	private final ProgressDialog dialog;

	LogoutTask(Settingdriverhomescreen settingdriverhomescreen,
			ProgressDialog progressdialog) {
		this.screen = settingdriverhomescreen;
		this.dialog = progressdialog;
		handler = new LogoutHandler(this);
	}

	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(screen
					.getString(R.string.driverLogout));
			JSONObject json = new JSONObject();
			// The key here is "driver_id", while the change-password request uses "driverid" for
			// the same static id.
			json.put("driver_id", Settingdriverhomescreen.driverId);
			json.put("secretkey", screen.getString(R.string.androidid));

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity sendResponse = httpResponse.getEntity();
			// The body is read line by line into builder but never parsed, so the server's reply
			// does not affect whether LogoutHandler navigates.
			if (sendResponse != null) {
				InputStream is = sendResponse.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// The handler runs after any Exception has been caught, so a failed request still reaches
		// the counter check in LogoutHandler.
		this.handler.sendEmptyMessage(0);
		this.dialog.dismiss();

	}
}
