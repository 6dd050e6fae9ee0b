/*
 * Posts a trip acceptance for the current driver and pickup to the server off the UI thread,
 * stores the reply's msg on the page and marks the pickup accepted on success. The handler is
 * built in the constructor, so the task must be created on a thread with a looper, which then
 * receives the finish message.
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

final class AcceptTripTask implements Runnable {
	final Acceptpage acceptPage;
	private final ProgressDialog progressDialog;
	Handler resultHandler;

	AcceptTripTask(Acceptpage acceptpage, ProgressDialog progressDialog) {
		acceptPage = acceptpage;
		this.progressDialog = progressDialog;
		resultHandler = new AcceptTripHandler(this);
		
		
	}

	@Override
	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(acceptPage.getString(R.string.TripAcceptOrReject));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("driver_id", AppState.driverId);
			jsonObject.put("custpickid", AppState.custPickId);
			jsonObject.put("mode", "ACCEPT");
			jsonObject.put("secretkey", acceptPage.getString(R.string.androidid));

			StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				InputStream is = httpEntity.getContent();
				 BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
				    StringBuilder stringBuilder = new StringBuilder();

				    String line = null;
				    while ((line = bufferReader.readLine()) != null) {
				      stringBuilder.append(line);
				    }

				
				JSONObject jsonResponse = new JSONObject(stringBuilder.toString());
				// getString turns a JSON boolean into its text, so both true and "true" compare
				// equal to "true" below.
				String status=String.valueOf(jsonResponse.getString("success"));
				acceptPage.statusText=String.valueOf(jsonResponse.getString("msg"));

				if (status.equals("true"))
				{

					AppState.pickupState="1";

				}
				
				
				// Set whenever a reply body was parsed, whatever success said, so the handler
				// shows msg for refusals too; after a thrown error it keeps its old value.
				acceptPage.retryCount = 0;

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		// Sent even after an exception, so the handler always runs.
		resultHandler.sendEmptyMessage(0);

		progressDialog.dismiss();

	}
}
