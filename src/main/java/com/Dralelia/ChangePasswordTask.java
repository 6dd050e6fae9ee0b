/*
 * Posts a driver's old and new password as JSON to the change-password URL on a worker thread. It
 * records the outcome in the screen's shared counter field: 1 when the reply's "success" is
 * "false", 0 otherwise. ChangePasswordHandler then reads that counter on the UI thread. The
 * counter must therefore be written before the message is sent, which the order in run() ensures.
 */
package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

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

final class ChangePasswordTask implements Runnable {
	final Settingdriverhomescreen screen;
	Handler handler;
	private final String oldPassword;
	private final String newPassword;
	private final ProgressDialog dialog;

	ChangePasswordTask(Settingdriverhomescreen settingdriverhomescreen,
			String oldPassword, String newPassword, ProgressDialog progressdialog) {
		this.screen = settingdriverhomescreen;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.dialog = progressdialog;
		// Handler is created in the constructor, so it binds to the constructing thread's looper;
		// the task must be built on the UI thread for the handler's dialogs to run there.
		handler = new ChangePasswordHandler(this);
	}

	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(screen
					.getString(R.string.changepassworsweb));
			JSONObject json = new JSONObject();
			// driverId is read from a static field of Settingdriverhomescreen, not from the screen
			// instance.
			json.put("driverid", Settingdriverhomescreen.driverId);
			json.put("password", this.oldPassword);
			json.put("newpassword", this.newPassword);
			json.put("secretkey", screen.getString(R.string.androidid));

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity sendResponse = httpResponse.getEntity();
			// With no response entity, or when the request or parsing throws, counter keeps
			// whatever value it already had, and the handler reports from that old value.
			if (sendResponse != null) {
				InputStream is = sendResponse.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					builder.append(line);
				}
				Log.e("data", builder.toString());
				JSONObject obj = new JSONObject(builder.toString());
				// Only the exact text "false" counts as failure; "true" or any other value sets
				// counter to 0. A reply with no "success" key throws and falls to the catch.
				if (String.valueOf(obj.getString("success")).equals("false")) {
					screen.counter=1;
				}else{
					screen.counter=0;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// The message is sent after any Exception has been caught, so the handler runs even when
		// the request fails; the progress dialog is dismissed only afterwards.
		this.handler.sendEmptyMessage(0);
		this.dialog.dismiss();
	}
}
