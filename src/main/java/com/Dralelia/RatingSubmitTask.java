package com.Dralelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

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
 * Asynchronous task responsible for sending the trip rating answers given by
 * the customer to the server. Elements which affect the user interface once
 * the network transaction has completed are handled by the Handler class. The
 * progress dialog passed to the constructor is dismissed once this task has
 * completed.
 * 
 */
final class RatingSubmitTask implements Runnable {

	private final ProgressDialog parentDialog;

	Handler ratingSubmitHandler;

	final Customerrating owner;

	RatingSubmitTask(Customerrating owner, ProgressDialog dialog) {
		this.owner = owner;
		parentDialog = dialog;
		ratingSubmitHandler = new RatingHandler(this);
	}

	public final void run() {
		try {

			/* Build a request and post it to the server API */
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					owner.getString(R.string.driverRating));
			String cleanStr = "";
			String ontimeStr = "";
			String creditStr = "";
			// With neither option checked the value is sent as an empty string.
			if (owner.goodButton.isChecked()) {
				cleanStr = "1";
			}
			if (owner.badButton.isChecked()) {
				cleanStr = "-1";
			}
			if (owner.onTimeNoButton.isChecked()) {
				ontimeStr = "-1";
			}
			if (owner.onTimeYesButton.isChecked()) {
				ontimeStr = "1";
			}
			// Credit card becomes "-1" only when "no" is checked; every other case sends "0".
			if (owner.creditCardNoButton.isChecked()) {
				creditStr = "-1";
			} else {
				creditStr = "0";
			}
			if (owner.creditCardYesButton.isChecked()) {
				creditStr = "0";
			}
			TelephonyManager tm = (TelephonyManager) owner
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id goes with the rating together with the driver and pickup ids.
			String uuid = tm.getDeviceId();
			JSONObject json = new JSONObject();
			json.put("driverid", AppState.driverId);
			json.put("deviceid", uuid);
			json.put("cpickid", AppState.custPickId);
			json.put("cleanliness", cleanStr);
			json.put("ontime", ontimeStr);
			json.put("acceptedcreditcard", creditStr);
			json.put("secretkey", owner.getString(R.string.androidid));
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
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
				// Stored as text; the handler shows thanks only for "true". On failure the old
				// value remains.
				owner.ratingSaved = String.valueOf(jObject
						.getString("success"));
			}
		} catch (Exception e) {
			owner.ratingSaved = "false";
			e.printStackTrace();
		}
		ratingSubmitHandler.sendEmptyMessage(0);
		this.parentDialog.dismiss();
	}
}
