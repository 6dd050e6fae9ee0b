/*
 * Polls the server on a background thread for a pending trip for AppState.driverId. It copies the
 * trip details into fields of Acceptpage and AppState. An AcceptPageUpdateHandler, created in the
 * constructor and bound to the constructing thread's Looper, is then messaged so the page can
 * update itself from those fields. The progress dialog is dismissed after that message is posted,
 * on every path.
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
 * Asynchronous task for checking whether any pending trips are available on the
 * server for the driver.
 * 
 */
final class TripCheckTask implements Runnable {

	private final ProgressDialog parentDialog;

	Handler tripCheckHandler;

	final Acceptpage parentActivity;

	TripCheckTask(Acceptpage activity, ProgressDialog dialog) {
		parentActivity = activity;
		parentDialog = dialog;
		tripCheckHandler = new AcceptPageUpdateHandler(this);
	}

	public final void run() {
		try {
			/* Build a request and post it to the server API */
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					parentActivity.getString(R.string.checkForTrips));
			JSONObject json = new JSONObject();
			json.put("driver_id", AppState.driverId);
			json.put("secretkey",
					parentActivity.getString(R.string.androidid));
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			// This call blocks. Network or parsing errors land in the catch and leave every field
			// unchanged, but the handler is still messaged.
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

				/* Populate the parent activity with whatever it needs to know */
				JSONObject jObject = null;
				jObject = new JSONObject(builder.toString());
				String stsChTaxiPing;
				stsChTaxiPing = String.valueOf(jObject.getString("success"));
				// The six keys are read in order, and a missing key makes getString throw partway
				// through. For example, if "longitude" is absent, custpickid, the address, the
				// phone, the message and the latitude are already updated, while the longitude and
				// retryCount keep their old values.
				if (stsChTaxiPing.equals("true")) {
					AppState.custPickId = String.valueOf(jObject
							.getString("custpickid"));
					parentActivity.pickupAddress = String.valueOf(jObject
							.getString("pickupsrc"));
					parentActivity.phoneNumber = String.valueOf(jObject
							.getString("customercontact"));
					parentActivity.customerMessage = String.valueOf(jObject
							.getString("customermessage"));
					AppState.pickupLatitude = String.valueOf(jObject
							.getString("latitude"));
					AppState.pickupLongitude = String.valueOf(jObject
							.getString("longitude"));

					// retryCount is reset only after every trip field has been read without error.
					parentActivity.retryCount = 0;
				}
				// Only an explicit "false" updates statusText. Any other value leaves both the
				// trip fields and statusText as they were.
				if (stsChTaxiPing.equals("false")) {
					parentActivity.statusText = String.valueOf(jObject
							.getString("msg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tripCheckHandler.sendEmptyMessage(0);
		this.parentDialog.dismiss();
	}
}
