/*
 * Fetches the driver assigned to the current pickup off the UI thread. It stores the name and
 * phone on the page and the driver id in AppState before DriverDetailsHandler shows them. A
 * success reply resets retryCount so the handler displays them, while a false reply stores only
 * msg. The handler is built in the constructor, so the task must be created on a thread with a
 * looper.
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

final class DriverDetailsTask implements Runnable {
	final Acceptpage acceptPage;
	private final ProgressDialog progressDialog;
	Handler resultHandler;

	DriverDetailsTask(Acceptpage acceptpage, ProgressDialog progressDetails) {
		acceptPage = acceptpage;
		progressDialog = progressDetails;
		resultHandler = new DriverDetailsHandler(this);
		
		
	}

	@Override
	public final void run() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					acceptPage.getString(R.string.getMyTripDriverDatas));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("custpickid", AppState.custPickId);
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
				String status=String.valueOf(jsonResponse.getString("success"));
				if (status.equals("true"))
				{
					acceptPage.tripStatus=String.valueOf(jsonResponse.getString("firstname"));
					acceptPage.tripNote=String.valueOf(jsonResponse.getString("lastname"));
					// phoneNumber is static, so it outlives this page instance and is the number
					// CallOnClickListener dials.
					Acceptpage.phoneNumber=String.valueOf(jsonResponse.getString("phoneno"));
					
					// Overwrites the global driver id, which AcceptTripTask sends with its accept
					// request.
					AppState.driverId=String.valueOf(jsonResponse.getString("driverid"));
					
					acceptPage.retryCount = 0;
				}
				// On false, retryCount is not reset, so the handler shows this msg only if
				// retryCount was already zero.
				if (status.equals("false")) {
					acceptPage.statusText=String.valueOf(jsonResponse.getString("msg"));
					

				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		// The message and the dismissal follow even when the request or the parsing threw.
		resultHandler.sendEmptyMessage(0);

	

		progressDialog.dismiss();

	}
}
