/*
 * Fetches the text the app shares by SMS: it posts only the secret key as JSON to the app-content
 * URL on a worker thread. On a "true" success reply it stores the returned "content" in
 * AppState.appContent. Completion goes to SendSmsHandler, which texts that content to the number
 * held by the screen. The content must be in AppState before the message is sent, which the order
 * in run() keeps.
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

final class FetchAppContentTask implements Runnable {
	final Settingdriverhomescreen screen;
	Handler handler;
	private final ProgressDialog dialog;

	FetchAppContentTask(Settingdriverhomescreen settingdriverhomescreen,
			ProgressDialog progressdialog) {
		this.screen = settingdriverhomescreen;
		this.dialog = progressdialog;
		// The paired handler is SendSmsHandler, not a content handler; fetching the content and
		// sending the SMS form one flow.
		handler = new SendSmsHandler(this);
	}

	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					this.screen.getString(R.string.getAppURL));
			JSONObject json = new JSONObject();
			json.put("secretkey", this.screen.getString(R.string.androidid));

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
				Log.e("Data", builder.toString());
				JSONObject obj = new JSONObject(builder.toString());
				// appContent changes only on an exact "true"; on any other reply or on an
				// exception it keeps its earlier value. SendSmsHandler compares that value with
				// "appurl" to decide whether to send.
				if (String.valueOf(obj.getString("success")).equals("true")) {
					AppState.appContent = String.valueOf(obj
							.getString("content"));
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Sent after any Exception has been caught, so the SMS step runs even if the fetch failed.
		this.handler.sendEmptyMessage(0);
		this.dialog.dismiss();

	}
}
